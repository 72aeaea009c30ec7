/*
 * Builds receipt images for one transaction and receipt type, queues each one on the inherited
 * print provider, then starts printing from the background task. Any failure while building
 * records an error code, logs it, reports through the connection callback and returns null before
 * anything is printed. A Unit result means printing was started.
 */
package br.com.calnolio.selvetix.providers

import android.content.Context
import android.graphics.Bitmap
import org.slf4j.LoggerFactory
import stone.application.enums.ErrorsEnum
import stone.application.enums.ReceiptType
import stone.database.transaction.TransactionObject
import stone.exception.InvalidTransactionStatusException
import stone.receipt.builder.ReceiptBuilder
import stone.utils.LogUtils

class PosPrintReceiptProvider @JvmOverloads constructor(
    context: Context,
    private val transactionObject: TransactionObject,
    private var receiptType: ReceiptType,
    private val companyLogo: Bitmap? = null
) : PosPrintProvider(context) {

    override fun doInBackground(vararg params: Any?): Any? {
        logger.trace(TAG, "doInBackground")
        try {

            val receiptBuilder = ReceiptBuilder(context, transactionObject, companyLogo)
            val receipts = receiptBuilder.buildReceipt(receiptType)
            // Every receipt bitmap is added before super.print() runs, so printing starts only
            // once the whole list has been built.
            for (receipt in receipts) {
                addBitmap(receipt)
            }

        } catch (invalidTransactionStatusException: InvalidTransactionStatusException) {
            errorsList.add(ErrorsEnum.INVALID_TRANSACTION_STATUS)
            logger.error("doInBackground invalidTransactionStatusException: {} ", invalidTransactionStatusException.message, invalidTransactionStatusException)
            connectionCallback.onError()
            return null
        } catch (exception: Exception) {
            errorsList.add(ErrorsEnum.UNKNOWN_ERROR)
            logger.error("doInBackground Exception: {} ", exception.message, exception)
            LogUtils.loge(TAG, "doInBackground", exception)
            connectionCallback.onError()
            return null
        }

        super.print()
        return Unit
    }

    companion object {
        private val logger = LoggerFactory.getLogger("PosPrintReceiptProvider")
        const val TAG = "PosPrintReceiptProvider"
    }
}
