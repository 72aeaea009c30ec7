/*
 * Models a payment order receipt settled by instant payment, extending PaymentOrderReceipt; unlike
 * the card receipt its customer may be null, and InstantPaymentData carries the payment's own
 * timestamps, account, amount and fee.
 */
package br.com.calnolio.sdk.android.invoice.domain.model.response

import java.util.Date

class InstantPaymentOrderReceipt @InternalApi internal constructor(
	id: String,
	status: TransactionStatusEnum,
	createdAt: Date,
	expiresAt: Date,
	transaction: Transaction,
	val customer: Customer?,
	val instantPaymentData: InstantPaymentData,
	paymentType: String
) : PaymentOrderReceipt(id, status, createdAt, expiresAt, transaction, paymentType) {
	data class InstantPaymentData(
		val id: String?,
		val refusedAt: Date?,
		val approvedAt: Date?,
		val createdAt: Date,
		val accountId: String,
		val amount: Long,
		val fee: Int,
		val paymentId: String?,
	)
}
