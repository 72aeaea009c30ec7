package br.com.calnolio.sdk.android.invoice.domain.model.response

import br.com.calnolio.sdk.android.invoice.data.domain.response.CreatePaymentOrderResponse
import br.com.calnolio.sdk.android.invoice.data.domain.response.RefundPaymentOrderResponse
import java.util.Date

/**
 * Marks what only this module builds.
 */
annotation class InternalApi

/**
 * A created payment order and the QR code that pays it.
 */
data class PaymentOrder(val id: String, val qrcode: String?)

/**
 * The state of a payment order as the server reports it.
 */
open class PaymentOrderReceipt @InternalApi internal constructor(
    val id: String,
    val status: TransactionStatusEnum,
    val createdAt: Date,
    val expiresAt: Date,
    val transaction: Transaction,
    val paymentType: String
) {
    data class Transaction(
        val amount: Long,
        val currency: String,
        val referenceKey: String?,
        val walletProviderId: String?,
        val walletProviderName: String?
    )

    /**
     * Customer mirrors CustomerResponse field for field.
     */
    data class Customer(
        val accountholderName: String?,
        val accountholderNumber: String?,
        val walletProviderName: String?,
        val walletProviderId: String?
    )
}

/**
 * Only the id and qrcode are kept; the response's status and error fields are dropped.
 */
fun CreatePaymentOrderResponse.toPaymentOrder() = PaymentOrder(id, qrcode)

/**
 * Only these three status and message fields carry over to the domain object.
 */
fun RefundPaymentOrderResponse.toRefundInfoResponse() =
    RefundInfoResponse(transactionStatus, refundStatus, refundMessage)
