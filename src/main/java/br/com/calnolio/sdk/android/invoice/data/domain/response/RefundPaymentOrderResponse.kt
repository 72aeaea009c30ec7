/*
 * Gson model of a refund reply: the transaction's status plus the refund's own outcome and
 * message.
 */
package br.com.calnolio.sdk.android.invoice.data.domain.response

import br.com.calnolio.sdk.android.invoice.domain.model.response.TransactionStatusEnum
import com.google.gson.annotations.SerializedName

/**
 * transactionStatus uses the domain.model enum, not this package's TransactionStatusEnum.
 */
data class RefundPaymentOrderResponse(
    @SerializedName("transaction_status") val transactionStatus: TransactionStatusEnum,
    @SerializedName("refund_status") val refundStatus: RefundStatusEnum,
    @SerializedName("refund_message") val refundMessage: String
)
