package br.com.calnolio.sdk.android.auth.payment.domain.model.request.transaction

interface ApiTransaction {
    val amount: String
    val initiatorId: String
    val installment: ApiInstalment
    val isFallbackEnabled: Boolean
    val orderId: String
    /**
     * Optional; defaults to null unless an implementation provides a channel.
     */
    val transactionChannel: String?
        get() = null
    val transactionType: ApiTransactionTypeEnum
    val isToCapture: Boolean
}
