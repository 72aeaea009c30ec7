/*
 * Adapts invoice requests from callers into repository calls and maps repository responses back
 * into domain models for caller callbacks. Outgoing requests are built from the wallet's id and
 * authorization key, the merchant found by stoneCode, and system and device metadata. Receipt
 * lookups go through one of two repositories of the same type: one forwards every change, and the
 * other, used by the probe, reports only the final result and passes a timeoutTime. In the receipt
 * flows, exceptions thrown by caller callbacks are caught and logged. In create and refund, they
 * reach the repository's own callback unchanged. Cancelling is a revert with a fixed reason.
 */
package br.com.calnolio.sdk.android.invoice.domain

import br.com.calnolio.sdk.android.commons.analytics.transport.SendEvent
import br.com.calnolio.sdk.android.invoice.data.repository.CreatePaymentOrderRepository
import br.com.calnolio.sdk.android.invoice.data.repository.GetPaymentOrderReceiptRepository
import br.com.calnolio.sdk.android.invoice.data.repository.MerchantRepository
import br.com.calnolio.sdk.android.invoice.data.repository.MetadataRepository
import br.com.calnolio.sdk.android.invoice.data.repository.RefundPaymentOrderRepository
import br.com.calnolio.sdk.android.invoice.domain.model.request.CancelReasonRequestEnum
import br.com.calnolio.sdk.android.invoice.domain.model.request.PaymentInfo
import br.com.calnolio.sdk.android.invoice.domain.model.request.RefundInfoRequest
import br.com.calnolio.sdk.android.invoice.domain.model.request.toCreatePaymentOrderRepository
import br.com.calnolio.sdk.android.invoice.domain.model.request.toRefundPaymentOrderRequest
import br.com.calnolio.sdk.android.invoice.domain.model.response.PaymentOrder
import br.com.calnolio.sdk.android.invoice.domain.model.response.PaymentOrderReceipt
import br.com.calnolio.sdk.android.invoice.domain.model.response.RefundInfoResponse
import br.com.calnolio.sdk.android.invoice.domain.model.response.toPaymentOrder
import br.com.calnolio.sdk.android.invoice.domain.model.response.toPaymentOrderReceipt
import br.com.calnolio.sdk.android.invoice.domain.model.response.toRefundInfoResponse

import org.slf4j.LoggerFactory

/**
 * Holds no mutable state of its own. The two GetPaymentOrderReceiptRepository instances are kept
 * apart so that abort() reaches the streaming lookup through getPaymentOrderReceiptRepository,
 * while probes run on probePaymentOrderReceiptRepository.
 */
internal class InvoiceApiImpl(
    private val wallet: WalletInfo,
    private val createPaymentOrderRepository: CreatePaymentOrderRepository,
    private val getPaymentOrderReceiptRepository: GetPaymentOrderReceiptRepository,
    private val probePaymentOrderReceiptRepository: GetPaymentOrderReceiptRepository,
    private val refundPaymentOrderRepository: RefundPaymentOrderRepository,
    private val metadataRepository: MetadataRepository,
    private val merchantRepository: MerchantRepository
) : InvoiceApi {

    companion object {
        /**
         * A single logger named by a fixed string, shared by every instance.
         */
        private val logger = LoggerFactory.getLogger("InvoiceApiImpl")
    }

    /**
     * The merchant lookup and metadata reads run on the calling thread before the repository is
     * called. If getByStoneCode throws, the exception leaves this method directly and onError is
     * not called. On success the response becomes a PaymentOrder. A failure inside that mapping or
     * inside the caller's onComplete is not caught here.
     */
    override fun createPaymentOrder(
        stoneCode: String,
        paymentInfo: PaymentInfo,
        onComplete: (paymentOrder: PaymentOrder, event: SendEvent) -> Unit,
        onError: (Throwable, SendEvent) -> Unit
    ) {
        // The callbacks appear only through their toString, so the trace shows which lambdas were
        // passed and not what they do.
        logger.trace("createPaymentOrder(paymentInfo = {}, onComplete = {}, onError = {})", paymentInfo, onComplete, onError)

        createPaymentOrderRepository.createPaymentOrder(
            wallet.authorizationKey,
            paymentInfo.toCreatePaymentOrderRepository(
                wallet.walletId,
                merchantRepository.getByStoneCode(stoneCode),
                metadataRepository.systemMetadata,
                metadataRepository.deviceMetadata),
            onComplete = { response, sendEvent ->
                logger.trace("onComplete(response = {})", response)
                onComplete(response.toPaymentOrder(), sendEvent)
            },
            onError = { error, sendEvent ->
                logger.trace("onError(error = {})", error)
                onError(error, sendEvent)
            })

        logger.trace("createPaymentOrder")
    }

    /**
     * Forwards every intermediate receipt through onChange and the final one through onComplete,
     * each with the repository's events for that step.
     */
    override fun getPaymentOrderReceipt(
        paymentOrderId: String,
        onChange: (PaymentOrderReceipt, List<SendEvent>) -> Unit,
        onComplete: (PaymentOrderReceipt, List<SendEvent>) -> Unit,
        onError: (Throwable, List<SendEvent>) -> Unit,
        onAbort: (List<SendEvent>) -> Unit
    ) {
        logger.trace(
            "getPaymentOrderReceipt(paymentOrderId = {}, onChange = {}, onComplete = {}, onError = {}, onAbort = {})",
            paymentOrderId, onChange, onComplete, onError, onAbort
        )

        // Each success callback uses two nested try blocks. The outer one sends a failed
        // toPaymentOrderReceipt mapping to onError with the same events. The inner one logs
        // exceptions from the caller's own callback, so that a caller bug is not reported back as
        // a receipt error.
        getPaymentOrderReceiptRepository.getPaymentOrderReceipt(
            wallet.authorizationKey,
            paymentOrderId,
            onChange = { response, events ->
                logger.trace("onChange(response = {}, events = {})", response, events)

                try {
                    // Mapping happens before the caller is reached, so onChange only ever sees a
                    // successfully converted receipt.
                    val paymentOrder = response.toPaymentOrderReceipt()
                    try {
                        onChange(paymentOrder, events)
                    } catch (e: Exception) {
                        logger.error("Exception when onChange ", e)
                    }
                } catch (e: Exception) {
                    onError(e, events)
                }
            },
            onComplete = { response, events ->
                logger.trace("onComplete(response = {}, events = {})", response, events)

                try {
                    val paymentOrder = response.toPaymentOrderReceipt()
                    try {
                        onComplete(paymentOrder, events)
                    } catch (e: Exception) {
                        logger.error("Exception when onChange ", e)
                    }
                } catch (e: Exception) {
                    onError(e, events)
                }
            },
            onAbort = { events ->
                logger.trace("onAbort(events = {})", events)

                try {
                    // Abort and error are passed through unchanged, but are also guarded so that
                    // an exception thrown by the caller is only logged and does not escape into
                    // the repository.
                    onAbort(events)
                } catch (e: Exception) {
                    logger.error("Exception when onAbort ", e)
                }
            },
            onError = { error, events ->
                logger.trace("onError(error = {}. events = {})", error, events)

                try {
                    onError(error, events)
                } catch (e: Exception) {
                    logger.error("Exception when onError ", e)
                }
            }
        )

        logger.trace("getPaymentOrderReceipt")
    }

    /**
     * Reports only the final receipt. Intermediate changes never reach the caller; only the events
     * of the most recent change are kept and prepended to the completion events.
     */
    override fun probePaymentOrderReceipt(
        paymentOrderId: String,
        onComplete: (PaymentOrderReceipt, List<SendEvent>) -> Unit,
        onError: (Throwable, List<SendEvent>) -> Unit,
        onAbort: (List<SendEvent>) -> Unit
    ) {
        logger.trace(
            "getPaymentOrderReceipt(paymentOrderId = {}, onChange = {}, onComplete = {}, onError = {})",
            paymentOrderId, onComplete, onError
        )

        // Events from the latest change, prepended to the completion events
        var lastEvents = emptyList<SendEvent>()

        // lastEvents is a local variable, so each probe call has its own copy captured by these
        // lambdas. For example, changes with events [a] and then [b], followed by completion with
        // [c], give onComplete the list [b, c]. A change overwrites lastEvents rather than adding
        // to it.
        probePaymentOrderReceiptRepository.getPaymentOrderReceipt(
            wallet.authorizationKey,
            paymentOrderId,
            onChange = { response, events ->
                logger.trace("onChange(response = {}, events = {})", response, events)
                lastEvents = events
            },
            onComplete = { response, events ->
                logger.trace("onComplete(response = {}, events = {})", response, events)

                try {
                    val paymentOrder = response.toPaymentOrderReceipt()
                    try {
                        onComplete(paymentOrder, lastEvents + events)
                    } catch (e: Exception) {
                        logger.error("Exception when onChange ", e)
                    }
                } catch (e: Exception) {
                    // When mapping fails, only the completion events are passed on and lastEvents
                    // is dropped. The same holds for abort and error, which never include
                    // lastEvents.
                    onError(e, events)
                }
            },
            onAbort = { events ->
                logger.trace("onAbort(events = {})", events)

                try {
                    onAbort(events)
                } catch (e: Exception) {
                    logger.error("Exception when onAbort ", e)
                }
            },
            onError = { error, events ->
                logger.trace("onError(error = {}. events = {})", error, events)

                try {
                    onError(error, events)
                } catch (e: Exception) {
                    logger.error("Exception when onError ", e)
                }
            },
            timeoutTime = 30000L
        )

        logger.trace("getPaymentOrderReceipt")
    }

    /**
     * Aborts only through getPaymentOrderReceiptRepository, which is the repository used by
     * getPaymentOrderReceipt.
     */
    override fun abort() {
        logger.trace("abort()")

        getPaymentOrderReceiptRepository.abort()

        logger.trace("abort")
    }

    /**
     * Builds the refund request with the given cancel reason, plus the merchant from stoneCode,
     * the wallet id, and the metadata, then sends it with the wallet's authorization key. Like
     * create, the merchant lookup runs synchronously before the call.
     */
    override fun revertPaymentOrder(
        stoneCode: String,
        refundInfoRequest: RefundInfoRequest,
        cancelReasonRequestEnum: CancelReasonRequestEnum,
        onComplete: (refundPaymentOrderInfoResponse: RefundInfoResponse, event: SendEvent) -> Unit,
        onError: (Throwable, SendEvent) -> Unit
    ) {
        logger.trace(
            "revertPaymentOrder(stoneCode = {}, refundPaymentOrderInfoRequest = {}, cancelReasonRequestEnum = {}, onComplete = {}, onError = {})",
            stoneCode, refundInfoRequest, cancelReasonRequestEnum, onComplete, onError
        )

        // The response is mapped with toRefundInfoResponse before onComplete. Neither the mapping
        // nor the caller's callbacks are wrapped in try blocks, so their exceptions propagate to
        // the repository.
        refundPaymentOrderRepository.refund(
            wallet.authorizationKey,
            refundInfoRequest.toRefundPaymentOrderRequest(
                wallet.walletId,
                cancelReasonRequestEnum,
                merchantRepository.getByStoneCode(stoneCode),
                metadataRepository.systemMetadata,
                metadataRepository.deviceMetadata
            ),
            onComplete = { response, event ->
                logger.trace("onComplete(response = {}, event = {})", response, event)
                onComplete(response.toRefundInfoResponse(), event)
                logger.trace("onComplete")
            },
            onError = { throwable, sendEvent ->
                logger.trace("onError(throwable, sendEvent)", throwable, sendEvent)
                onError(throwable, sendEvent)
                logger.trace("onError")
            }
        )

        logger.trace("reversalPaymentOrder")
    }

    override fun cancelPaymentOrder(
        stoneCode: String,
        refundInfoRequest: RefundInfoRequest,
        onComplete: (refundPaymentOrderInfoResponse: RefundInfoResponse, event: SendEvent) -> Unit,
        onError: (Throwable, SendEvent) -> Unit
    ) {
        logger.trace(
            "cancelPaymentOrder(stoneCode = {}, refundPaymentOrderInfoRequest = {}, onComplete = {}, onError = {})",
            stoneCode, refundInfoRequest, onComplete, onError
        )

        // Cancel is revert with CUSTOMER_CANCELLATION as the reason; the caller's callbacks are
        // passed straight through. Any change to revertPaymentOrder applies to both operations.
        revertPaymentOrder(
            stoneCode,
            refundInfoRequest,
            CancelReasonRequestEnum.CUSTOMER_CANCELLATION,
            onComplete,
            onError
        )

        logger.trace("cancelPaymentOrder")
    }
}
