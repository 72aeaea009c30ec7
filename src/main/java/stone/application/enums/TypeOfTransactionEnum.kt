package stone.application.enums

/**
 * Kind of payment. Stored by ordinal.
 */
enum class TypeOfTransactionEnum {
    /**
     * Stored by ordinal, so append new kinds only. Reordering would change saved values.
     */
    CREDIT,
    DEBIT,
    VOUCHER,
    INSTANT_PAYMENT,
    PIX
}
