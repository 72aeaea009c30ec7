/*
 * Converts a receipt response into a domain receipt, picking the subclass from the payment type
 * name. A card type with card data and a customer gives a CardPaymentOrderReceipt, an instant type
 * with instant data gives an InstantPaymentOrderReceipt, and a missing type gives the base
 * PaymentOrderReceipt; any other combination throws.
 */
package br.com.calnolio.sdk.android.invoice.domain.model.response

import br.com.calnolio.sdk.android.invoice.data.domain.response.GetPaymentOrderReceiptResponse
import br.com.calnolio.sdk.android.invoice.domain.model.PaymentTypeEnum

fun GetPaymentOrderReceiptResponse.toPaymentOrderReceipt(): PaymentOrderReceipt {
	val status = status
	val transaction = PaymentOrderReceipt.Transaction(
		this.transaction.amount,
		this.transaction.currency,
		this.transaction.referenceKey,
		this.transaction.walletProviderId,
		this.transaction.walletProviderName
	)

	if (paymentType != null) {
		// valueOf throws IllegalArgumentException when the name matches no constant, so an unknown
		// type fails before either branch is tried.
		val pte = PaymentTypeEnum.valueOf(paymentType)

		if (pte.isCardPayment() && cardPayment != null && customer != null) {
			val customer = PaymentOrderReceipt.Customer(
				customer.accountholderName,
				customer.accountholderNumber,
				customer.walletProviderName,
				customer.walletProviderId
			)
			return CardPaymentOrderReceipt(
				id,
				status,
				createdAt,
				expiresAt,
				transaction,
				customer,
				CardPaymentOrderReceipt.CardPaymentData(
					"${cardPayment.id}",
					cardPayment.timestamp,
					cardPayment.authCode,
					CardPaymentOrderReceipt.ProductType.fromProductResponseEnum(cardPayment.product),
					cardPayment.brand,
					cardPayment.message,
					cardPayment.cardLastFourDigits,
				),
				pte.name,
			)
		} else if (pte.isInstantPayment() && instantPayment != null) {
			// The customer is optional for instant payments, so a null response customer gives a
			// receipt without one.
			val customer = customer?.let {
				PaymentOrderReceipt.Customer(
					it.accountholderName,
					it.accountholderNumber,
					it.walletProviderName,
					it.walletProviderId
				)
			}
			return InstantPaymentOrderReceipt(
				id,
				status,
				createdAt,
				expiresAt,
				transaction,
				customer,
				InstantPaymentOrderReceipt.InstantPaymentData(
					instantPayment.id,
					instantPayment.refusedAt,
					instantPayment.approvedAt,
					instantPayment.createdAt,
					instantPayment.accountId,
					instantPayment.amount,
					instantPayment.fee,
					instantPayment.paymentId
				),
				pte.name
			)
		} else {
			// Reached, for example, by a card type whose card data or customer is null, or by an
			// instant type without instant data.
			throw IllegalArgumentException()
		}
	} else {
		return PaymentOrderReceipt(
			id,
			status,
			createdAt,
			expiresAt,
			transaction,
			paymentType ?: ""
		)
	}
}
