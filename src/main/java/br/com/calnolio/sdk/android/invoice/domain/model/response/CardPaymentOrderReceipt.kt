/*
 * Models a payment order receipt settled by card, extending PaymentOrderReceipt with a required
 * customer and card details, while ProductType maps the response's product codes onto debit or
 * credit.
 */
package br.com.calnolio.sdk.android.invoice.domain.model.response

import br.com.calnolio.sdk.android.invoice.data.domain.response.CardPaymentInfoResponse
import java.util.Date

class CardPaymentOrderReceipt @InternalApi internal constructor(
	id: String,
	status: TransactionStatusEnum,
	createdAt: Date,
	expiresAt: Date,
	transaction: Transaction,
	val customer: Customer,
	val cardPaymentData: CardPaymentData,
	paymentType: String
) : PaymentOrderReceipt(id, status, createdAt, expiresAt, transaction, paymentType) {

	enum class ProductType {
		DEBIT, CREDIT;

		@InternalApi
		companion object {
			/**
			 * The when covers both response values, so CHCK maps to DEBIT and CRDT maps to CREDIT,
			 * and a new response value would stop this from compiling.
			 */
			fun fromProductResponseEnum(product: CardPaymentInfoResponse.ProductResponseEnum): ProductType {
				return when (product) {
					CardPaymentInfoResponse.ProductResponseEnum.CHCK -> DEBIT
					CardPaymentInfoResponse.ProductResponseEnum.CRDT -> CREDIT
				}
			}
		}
	}
	data class CardPaymentData(
		val atk: String?,
		val timestamp: Date?,
		val authCode: Long?,
		val product: ProductType,
		val brand: String?,
		val message: String?,
		val cardLastFourDigits: String,
	)
}
