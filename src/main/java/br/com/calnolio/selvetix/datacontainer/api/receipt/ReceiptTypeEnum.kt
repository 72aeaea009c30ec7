package br.com.calnolio.selvetix.datacontainer.api.receipt

/** Receipts kept: the merchant's and the client's copy of a payment and of a cancellation. */
enum class ReceiptTypeEnum { PAYMENT_MERCHANT, PAYMENT_CLIENT, CANCEL_MERCHANT, CANCEL_CLIENT }
