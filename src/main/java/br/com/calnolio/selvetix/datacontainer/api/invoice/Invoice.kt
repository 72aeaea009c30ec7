/*
 * Data kept for a payment order: the optional instant payment once it is made, the payer's wallet
 * and account, and an API that saves one or updates the row with a given id.
 */
package br.com.calnolio.selvetix.datacontainer.api.invoice

import java.util.Date

data class InstantPayment(
    val id: String?,
    val amount: String?,
    val fee: Int?,
    val createdAt: Date?,
    val approvedAt: Date?,
    val refusedAt: Date?
)

data class Customer(
    val accountholderName: String,
    val accountholderNumber: String,
    val walletProviderId: String,
    val walletProviderName: String
)

/** A payment order (PIX) of a transaction, with its payment once made. */
data class Invoice(
    val paymentOrderId: String,
    val transactionId: Int,
    val paymentType: String,
    val amount: String,
    val currency: Int,
    val walletProviderId: String,
    val walletProviderName: String,
    val createdAt: Date,
    val expiresAt: Date,
    val payment: InstantPayment?,
    val customer: Customer
)

interface InvoiceApi {
    fun saveInvoice(invoice: Invoice): Long
    /**
     * Returns true when the update changed at least one row; it does not return a count.
     */
    fun updateInvoice(id: Long, invoice: Invoice): Boolean
}
