/*
 * Saves and updates invoices through the shared ContentProviderResolver using the one
 * invoiceMapper, so insert and update write the same columns. Each row is flat: the invoice, its
 * customer and its optional instant payment each fill prefixed columns of one ContentValues.
 */
package br.com.calnolio.selvetix.datacontainer.api.invoice.resolver

import android.content.ContentValues
import br.com.calnolio.selvetix.datacontainer.api.invoice.Invoice
import br.com.calnolio.selvetix.datacontainer.api.invoice.InvoiceApi
import br.com.calnolio.selvetix.datacontainer.api.resolver.ContentProviderResolver
import br.com.calnolio.selvetix.datacontainer.api.resolver.format
import br.com.calnolio.selvetix.datacontainer.api.resolver.toMap

class InvoiceDataResolver(private val contentProviderResolver: ContentProviderResolver) : InvoiceApi {
    override fun saveInvoice(invoice: Invoice) = contentProviderResolver.insert(INVOICE_PATH, invoice, invoiceMapper)

    /**
     * Targets invoice/<id> and also selects invoice_id = id; for example, id 42 gives path
     * invoice/42 with argument "42". The mapper's values pass through toMap() first.
     */
    override fun updateInvoice(id: Long, invoice: Invoice) = contentProviderResolver.update(
        "$INVOICE_PATH$id", invoiceMapper(invoice).toMap(), "invoice_id = ?", arrayOf("$id")
    ) > 0

    companion object {
        private const val INVOICE_PATH = "invoice/"

        private val invoiceMapper: (Invoice) -> ContentValues = { i ->
            ContentValues().apply {
                // The report's wallet query joins invoices to transactions on this column.
                put("invoice_transaction_id", i.transactionId)
                put("invoice_payment_order_id", i.paymentOrderId)
                put("invoice_payment_type", i.paymentType)
                put("invoice_amount", i.amount)
                put("invoice_currency", i.currency)
                put("invoice_wallet_provider_id", i.walletProviderId)
                // These invoice-level wallet columns, not the customer ones, are the ones that
                // report groups by.
                put("invoice_wallet_provider_name", i.walletProviderName)
                put("invoice_created_at", i.createdAt.format())
                put("invoice_expires_at", i.expiresAt.format())
                put("customer_accountholder_name", i.customer.accountholderName)
                put("customer_accountholder_number", i.customer.accountholderNumber)
                put("customer_wallet_provider_id", i.customer.walletProviderId)
                put("customer_wallet_provider_name", i.customer.walletProviderName)
                // With no payment, all six instant_payment columns are put as null rather than
                // left out.
                put("instant_payment_id", i.payment?.id)
                put("instant_payment_amount", i.payment?.amount)
                put("instant_payment_fee", i.payment?.fee)
                put("instant_payment_created_at", i.payment?.createdAt?.format())
                put("instant_payment_approved_at", i.payment?.approvedAt?.format())
                put("instant_payment_refused_at", i.payment?.refusedAt?.format())
            }
        }
    }
}
