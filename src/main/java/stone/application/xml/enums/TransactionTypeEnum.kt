package stone.application.xml.enums

/** Transaction type of an authorisation request. */
enum class TransactionTypeEnum {
    CREDIT,
    CREDIT_ONLY,
    DEBIT,
    DEBIT_ONLY,
    VOUCHER
}
