package br.com.calnolio.sdk.android.invoice.domain.model.response

/**
 * Possible statuses of an invoice transaction.
 */
enum class TransactionStatusEnum{
    /**
     * The order of constants fixes their ordinal values.
     */
    CREATED, RESERVED, PAID, REFUSED, EXPIRED, FAILED, REFUNDED
}
