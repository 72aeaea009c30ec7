/*
 * Refund outcome carried in RefundPaymentOrderResponse.refundStatus; Gson matches constant names.
 */
package br.com.calnolio.sdk.android.invoice.data.domain.response

enum class RefundStatusEnum {
    SUCCESS,
    FAILED
}
