/*
 * Public entry for payment orders, built by get from a WalletInfo and InvoiceComponent's
 * repositories. Single requests (create, revert and cancel) report one SendEvent, while the two
 * receipt reads report a list of events and also take an onAbort callback.
 */
package br.com.calnolio.sdk.android.invoice.domain

import br.com.calnolio.sdk.android.commons.analytics.transport.SendEvent
import br.com.calnolio.sdk.android.invoice.di.InvoiceComponent
import br.com.calnolio.sdk.android.invoice.domain.model.request.CancelReasonRequestEnum
import br.com.calnolio.sdk.android.invoice.domain.model.request.PaymentInfo
import br.com.calnolio.sdk.android.invoice.domain.model.request.RefundInfoRequest
import br.com.calnolio.sdk.android.invoice.domain.model.response.PaymentOrder
import br.com.calnolio.sdk.android.invoice.domain.model.response.PaymentOrderReceipt
import br.com.calnolio.sdk.android.invoice.domain.model.response.RefundInfoResponse

/**
 * Payment orders (QR code payments): create, follow, probe and refund them.
 */
interface InvoiceApi {
    fun createPaymentOrder(
        stoneCode: String,
        paymentInfo: PaymentInfo,
        onComplete: (paymentOrder: PaymentOrder, event: SendEvent) -> Unit,
        onError: (Throwable, SendEvent) -> Unit
    )

    /**
     * Takes onChange besides onComplete, whereas probePaymentOrderReceipt has only onComplete.
     */
    fun getPaymentOrderReceipt(
        paymentOrderId: String,
        onChange: (PaymentOrderReceipt, List<SendEvent>) -> Unit,
        onComplete: (PaymentOrderReceipt, List<SendEvent>) -> Unit,
        onError: (Throwable, List<SendEvent>) -> Unit,
        onAbort: (List<SendEvent>) -> Unit
    )

    fun probePaymentOrderReceipt(
        paymentOrderId: String,
        onComplete: (PaymentOrderReceipt, List<SendEvent>) -> Unit,
        onError: (Throwable, List<SendEvent>) -> Unit,
        onAbort: (List<SendEvent>) -> Unit
    )

    /**
     * Takes no arguments and returns nothing; the receipt methods are the ones that take onAbort
     * callbacks.
     */
    fun abort()

    /**
     * Revert and cancel share the refund request and response types; only revert lets the caller
     * choose the CancelReasonRequestEnum.
     */
    fun revertPaymentOrder(
        stoneCode: String,
        refundInfoRequest: RefundInfoRequest,
        cancelReasonRequestEnum: CancelReasonRequestEnum,
        onComplete: (refundPaymentOrderInfoResponse: RefundInfoResponse, event: SendEvent) -> Unit,
        onError: (Throwable, SendEvent) -> Unit
    )

    fun cancelPaymentOrder(
        stoneCode: String,
        refundInfoRequest: RefundInfoRequest,
        onComplete: (refundPaymentOrderInfoResponse: RefundInfoResponse, event: SendEvent) -> Unit,
        onError: (Throwable, SendEvent) -> Unit
    )

    companion object {
        // Each call builds a new InvoiceApiImpl, with the repositories read from
        // InvoiceComponent's properties inside with.
        fun get(walletInfo: WalletInfo): InvoiceApi = with(InvoiceComponent) {
            InvoiceApiImpl(
                walletInfo, createPaymentOrderRepository, getPaymentOrderReceiptRepository,
                probePaymentOrderReceiptRepository, refundPaymentOrderRepository, metadataRepository,
                merchantRepository
            )
        }
    }
}
