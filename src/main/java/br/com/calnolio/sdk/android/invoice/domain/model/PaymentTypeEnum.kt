/*
 * Payment kinds, with helper methods that classify each one.
 */
package br.com.calnolio.sdk.android.invoice.domain.model

enum class PaymentTypeEnum {
    CARD_PAYMENT,
    INSTANT_PAYMENT,
    PIX,
    ;

    /**
     * Whether a kind counts as instant comes from instantPaymentTypeArray, not from the enum's own
     * order.
     */
    fun isInstantPayment() = instantPaymentTypeArray.contains(this)

    fun isCardPayment() = this == CARD_PAYMENT
}
