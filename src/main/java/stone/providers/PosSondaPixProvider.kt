/*
 * Refreshes a stored instant-payment invoice from the payment order receipt held by the server.
 * initializeSync looks up the pending transaction by initiator key, asks qrcodeApi for that
 * transaction's payment order receipt, rewrites the invoice from the receipt and reports back
 * through the caller's callback. The object's init assigns qrcodeApi only when the configured
 * gateway is STONE, and the two data APIs are resolved lazily from SdkConfiguration on first use.
 * A missing transaction appends TRANSACTION_NOT_FOUND to the shared errorsEnum list.
 */
package stone.providers

import br.com.calnolio.payment.domain.enums.TransTypeEnum
import br.com.calnolio.selvetix.datacontainer.api.invoice.Customer
import br.com.calnolio.selvetix.datacontainer.api.invoice.Invoice
import br.com.calnolio.selvetix.datacontainer.api.invoice.resolver.InvoiceDataResolver
import br.com.calnolio.selvetix.datacontainer.api.transaction.TransactionApi
import br.com.calnolio.sdk.android.commons.config.SdkConfiguration
import br.com.calnolio.sdk.android.commons.config.domain.environment.AcquirerGateway
import br.com.calnolio.sdk.android.invoice.domain.InvoiceApi
import br.com.calnolio.sdk.android.invoice.domain.WalletInfo
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import stone.application.enums.ErrorsEnum
import stone.application.interfaces.StoneCallbackInterface
import stone.database.transaction.PaymentOrderReceiptAdapter
import stone.utils.datacontainermapper.toDataContainerDomain

object PosSondaPixProvider {

    /**
     * Shared by every call; entries are only appended here, so errors from earlier calls stay in
     * the list.
     */
    val errorsEnum: MutableList<ErrorsEnum> = ArrayList()

    private val logger: Logger = LoggerFactory.getLogger(PosSondaPixProvider::class.java.simpleName)

    private val transactionApi: TransactionApi by lazy {
        SdkConfiguration.dataContainerApiProvider.transactionApi
    }

    private val invoiceApi: InvoiceDataResolver by lazy {
        SdkConfiguration.invoiceDataContainerApi
    }

    /**
     * Left unassigned for any gateway other than STONE.
     */
    private lateinit var qrcodeApi: InvoiceApi

    init {
        when (SdkConfiguration.gateway) {
            AcquirerGateway.STONE -> {
                val walletInfo = WalletInfo(
                    SdkConfiguration.securityKeys.qrcodeAuthorization,
                    SdkConfiguration.securityKeys.qrcodeProviderId
                )
                qrcodeApi = InvoiceApi.get(walletInfo)
            }
            else -> Unit
        }
    }

    fun initializeSync(initiatorTransactionKey: String, callback: StoneCallbackInterface) {

        try {
            // Only the not-found case below is caught; exceptions raised by the lookup itself or
            // by probePaymentOrderReceipt reach the caller.
            val pixTransaction = transactionApi.getPendingInstantPaymentTransaction(initiatorTransactionKey)

            if (pixTransaction == null) {
                // Thrown only to jump to the catch block, which turns it into
                // TRANSACTION_NOT_FOUND plus onError.
                throw IllegalAccessError("Transaction not found $initiatorTransactionKey")
            }

            // Builds the invoice from receipt data: transactionId and currency become Int, amount
            // becomes a String, null wallet and customer fields become empty strings, and the
            // payment is mapped through PaymentOrderReceiptAdapter as a PIX transaction; onSuccess
            // fires only after updateInvoice returns.
            qrcodeApi.probePaymentOrderReceipt(
                paymentOrderId = pixTransaction.paymentOrderId,
                onComplete = { paymentOrderReceipt, sendEvents ->
                    // The stored invoice takes the payment order's state as the server reports it
                    invoiceApi.updateInvoice(
                        pixTransaction.invoiceId,
                        Invoice(
                            pixTransaction.paymentOrderId,
                            pixTransaction.transactionId.toInt(),
                            paymentOrderReceipt.paymentType,
                            paymentOrderReceipt.transaction.amount.toString(),
                            paymentOrderReceipt.transaction.currency.toInt(),
                            paymentOrderReceipt.transaction.walletProviderId ?: "",
                            paymentOrderReceipt.transaction.walletProviderName ?: "",
                            paymentOrderReceipt.createdAt,
                            paymentOrderReceipt.expiresAt,
                            PaymentOrderReceiptAdapter(pixTransaction.transactionId.toInt(), TransTypeEnum.PIX, paymentOrderReceipt)
                                .toInstantPaymentObject().toDataContainerDomain().payment,
                            Customer(
                                pixTransaction.accountholderName ?: "", pixTransaction.accountholderNumber ?: "",
                                pixTransaction.customerWalletProviderId ?: "", pixTransaction.customerWalletProviderName ?: ""
                            )
                        )
                    )
                    callback.onSuccess()
                },
                onAbort = { sendEvent ->
                    callback.onError()
                },
                onError = { _, _ ->
                    callback.onError()
                }
            )

        } catch (e: IllegalAccessError) {
            errorsEnum.add(ErrorsEnum.TRANSACTION_NOT_FOUND)
            // The error is recorded before the callback, so a caller that reads errorsEnum inside
            // onError already sees it.
            callback.onError()
            return
        }
    }
}
