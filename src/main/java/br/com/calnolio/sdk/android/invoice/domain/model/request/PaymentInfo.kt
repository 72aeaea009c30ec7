/*
 * Holds the caller's payment input; currency defaults to 986, and the optional fields stay null
 * when not given.
 */
package br.com.calnolio.sdk.android.invoice.domain.model.request

import br.com.calnolio.sdk.android.invoice.domain.model.Installment
import br.com.calnolio.sdk.android.invoice.domain.model.PaymentCardType
import br.com.calnolio.sdk.android.invoice.domain.model.PaymentTypeEnum

data class PaymentInfo(
    val itk: String,
    val orderId: String? = null,
    val amount: Long,
    val currency: Short = 986,
    val paymentType: PaymentTypeEnum?,
    val product: PaymentCardType?,
    val installment: Installment?,
) {
    /**
     * Any non-null product gives CARD_PAYMENT, because values() holds every constant and never
     * null; a null product falls back to paymentType. For example, product=DEBIT with
     * paymentType=PIX returns CARD_PAYMENT.
     */
    fun checkCardType(): PaymentTypeEnum? {
        return if (PaymentCardType.values().contains(product)) {
            PaymentTypeEnum.CARD_PAYMENT
        } else paymentType
    }
}
