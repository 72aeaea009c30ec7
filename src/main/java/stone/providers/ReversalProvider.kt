/*
 * Runs, on a background task, a recovery pass over the transactions the repository returns as
 * candidates to cancel. First it probes the payment status of QR code entries, then it sends a
 * reversion for each candidate whose type is neither PIX nor INSTANT_PAYMENT. Both loops reset the
 * inherited doneExecution latch, start one asynchronous call and await it, so transactions are
 * handled one at a time. After each call the probe or reversal record is created if missing, the
 * request is registered and the transaction is saved.
 */
package stone.providers

import android.content.Context

import br.com.calnolio.sdk.android.auth.revert.ReversionApi
import br.com.calnolio.sdk.android.commons.config.SdkConfiguration
import br.com.calnolio.sdk.android.commons.config.domain.environment.AcquirerGateway
import br.com.calnolio.sdk.android.invoice.domain.InvoiceApi
import br.com.calnolio.sdk.android.invoice.domain.WalletInfo
import br.com.calnolio.sdk.android.invoice.domain.exception.ExpiredException

import stone.application.enums.EntryMode
import stone.application.enums.ErrorsEnum
import stone.application.enums.TransactionStatusEnum
import stone.application.enums.TypeOfTransactionEnum
import stone.database.transaction.PaymentOrderReceiptAdapter
import stone.exception.DeviceConnectionAbortedException
import stone.utils.pal.PalParseValues

class ReversalProvider(context: Context) : BaseAuthProvider(context) {

    /**
     * Built once per provider; for any gateway other than STONE it stays null, and the whole QR
     * code probing step below is skipped.
     */
    private val qrcodeApi = if (SdkConfiguration.gateway == AcquirerGateway.STONE) {
        val walletInfo = WalletInfo(
            authorizationKey = SdkConfiguration.securityKeys.qrcodeAuthorization,
            walletId = SdkConfiguration.securityKeys.qrcodeProviderId
        )
        InvoiceApi.get(walletInfo = walletInfo)
    } else {
        null
    }

    override fun doInBackground(vararg params: Any?): Boolean {
        if (super.doInBackground(*params) as Boolean) {
            try {
                val trans = transactionRepository!!.getCandidateTransactionsToCancel()
                // Set before any network call so that a run with no candidates reports success;
                // only the catch blocks below turn it back to false.
                success = true

                // ==== QrCode ====
                qrcodeApi?.let {
                    val qrCode = trans.filter { it.entryMode == EntryMode.QRCODE }
                    // Only probe transactions that have been probed fewer than 10 times
                    val transactionsEligibleToProbe = qrCode.filter { transactionItem ->
                        transactionRepository!!.getProbeTryCount(transactionItem) < 10
                    }

                    transactionsEligibleToProbe.forEach { transaction ->
                        doneExecution.reset()
                        // Each callback counts the latch down, so the await below returns after
                        // whichever of complete, error or abort fires first.
                        it.probePaymentOrderReceipt(
                            paymentOrderId = transaction.acquirerTransactionKey,
                            onComplete = { paymentOrderReceiptData, _ ->
                                PaymentOrderReceiptAdapter(transaction.idFromBase,
                                        PalParseValues.parseToTransTypeEnum(transaction.typeOfTransaction),
                                        paymentOrderReceiptData)
                                        .fill(transaction)
                                doneExecution.countDown()
                            },
                            onError = { throwable, _ ->
                                if (throwable is ExpiredException) {
                                    // Only expiry changes the status; other errors and aborts
                                    // leave the transaction unchanged, but its probe is still
                                    // registered and it is still saved.
                                    transaction.transactionStatus = TransactionStatusEnum.DECLINED
                                }
                                doneExecution.countDown()
                            },
                            onAbort = { doneExecution.countDown() }
                        )
                        // Blocks this background thread until a callback has run, so update()
                        // below stores whatever the callback filled in.
                        doneExecution.await()
                        transactionRepository!!.createProbeRequiredIfNotExist(transaction)
                        transactionRepository!!.probeRequest(transaction)
                        transactionRepository!!.update(transaction)
                    }
                }

                // ==== Reversion ====
                doneExecution.reset()
                // QR entries are still part of trans, so they also reach this loop unless their
                // type is PIX or INSTANT_PAYMENT.
                val candidatesTransactionsToReversion = trans.filter {
                    !listOf(TypeOfTransactionEnum.PIX, TypeOfTransactionEnum.INSTANT_PAYMENT)
                        .contains(it.typeOfTransaction)
                }

                candidatesTransactionsToReversion.forEach { item ->
                    val revers = Reversion()
                    // The latch is reset before revert() is called and awaited after it, so a
                    // callback that counts down before the wait starts still releases it.
                    doneExecution.reset()
                    ReversionApi.get(false).revert(
                        revers.fromTransactionObjectToReversionApiRequest(item),
                        revers.getOnCompleteProvider(item),
                        revers.getOnErrorProvider(),
                        revers.getOnAbortProvider()
                    )
                    doneExecution.await()
                    transactionRepository!!.createReversalRequiredIfNotExist(item)
                    transactionRepository!!.reversalRequest(item)
                    transactionRepository!!.update(item)
                }

            } catch (deviceException: DeviceConnectionAbortedException) {
                // An exception in either loop stops the pass, and transactions not yet reached are
                // not processed in this run.
                errorsList.add(ErrorsEnum.PINPAD_CLOSED_CONNECTION)
                success = false

            } catch (e: Exception) {
                // Any other failure is only printed, so callers see success as false with nothing
                // added to errorsList.
                e.printStackTrace()
                success = false
            }
        }
        return success
    }
}
