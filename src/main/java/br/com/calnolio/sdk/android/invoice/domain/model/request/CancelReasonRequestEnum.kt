/*
 * Refund reasons, and the mapping from a caller's RefundInfoRequest to the Gson refund body.
 */
package br.com.calnolio.sdk.android.invoice.domain.model.request

import br.com.calnolio.sdk.android.invoice.data.domain.request.MerchantInfoRequest
import br.com.calnolio.sdk.android.invoice.data.domain.request.MetadataInfoRequest
import br.com.calnolio.sdk.android.invoice.data.domain.request.RefundPaymentOrderRequest

/**
 * Why a paid order is refunded; sent by name.
 */
enum class CancelReasonRequestEnum {
    CUSTOMER_CANCELLATION,
    SUSPECTED_MALFUNCTION
}

/**
 * cancelReason.name is sent, so renaming SUSPECTED_MALFUNCTION would change the text
 * "SUSPECTED_MALFUNCTION" that the server receives; the two metadata parts are joined into one
 * MetadataInfoRequest here.
 */
fun RefundInfoRequest.toRefundPaymentOrderRequest(
    provider: String,
    cancelReason: CancelReasonRequestEnum,
    merchantInfoRequest: MerchantInfoRequest,
    systemMetadata: MetadataInfoRequest.SystemMetadata,
    deviceMetadata: MetadataInfoRequest.DeviceMetadata
) = RefundPaymentOrderRequest(
    provider, transactionId, amount, idempotenceKey, cancelReason.name, merchantInfoRequest,
    MetadataInfoRequest(systemMetadata, deviceMetadata)
)
