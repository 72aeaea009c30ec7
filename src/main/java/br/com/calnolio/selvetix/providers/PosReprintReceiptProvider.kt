/*
 * Rebuilds the receipts of a stored transaction found by id, stamps each image with the reprint
 * watermark drawable, queues them on the inherited print provider and starts printing. The
 * watermarked images are also kept in a field so that getBase64Image can export them once the
 * background task has run. Errors are only recorded in errorsList and logged. Print is still
 * called and Unit is returned in every case.
 */
package br.com.calnolio.selvetix.providers

import android.content.Context
import android.graphics.Bitmap
import android.util.Base64
import br.com.calnolio.sdk.R
import java.io.ByteArrayOutputStream
import stone.application.enums.ErrorsEnum
import stone.application.enums.ReceiptType
import stone.database.transaction.TransactionDAO
import stone.database.transaction.TransactionObject
import stone.exception.InvalidTransactionStatusException
import stone.receipt.builder.ReceiptBuilder
import stone.utils.LogUtils
import stone.utils.extensions.addWatermark

class PosReprintReceiptProvider @JvmOverloads constructor(
    context: Context,
    private val transactionId: Int,
    private val receiptType: ReceiptType,
    private val companyLogo: Bitmap? = null,
    private val transactionDAO: TransactionDAO = TransactionDAO(context)
) : PosPrintProvider(context) {

    /**
     * This list stays empty until doInBackground succeeds, so calling getBase64Image earlier, or
     * after a failure, encodes zero bytes.
     */
    private var bitmaps = listOf<Bitmap>()

    override fun doInBackground(vararg params: Any?): Any {
        try {
            getTransaction(transactionId)?.let {
                val receiptBuilder = ReceiptBuilder(context, it, companyLogo)
                bitmaps = receiptBuilder.buildReceipt(receiptType)
                    .map { bitmap ->
                        return@map bitmap.addWatermark(context, R.drawable.reprint_background)
                    }

                for (receipt in bitmaps) {
                    addBitmap(receipt)
                }
            } ?: run {
                errorsList.add(ErrorsEnum.TRANSACTION_NOT_FOUND)
                LogUtils.loge(TAG, "doInBackground - Transaction not found")
            }

        } catch (invalidTransactionStatusException: InvalidTransactionStatusException) {
            errorsList.add(ErrorsEnum.INVALID_TRANSACTION_STATUS)
            LogUtils.loge(TAG, "doInBackground", invalidTransactionStatusException)
        } catch (exception: Exception) {
            errorsList.add(ErrorsEnum.UNKNOWN_ERROR)
            LogUtils.loge(TAG, "doInBackground", exception)
        }

        super.print()
        return Unit
    }

    fun getBase64Image(): String {
        val byteArrayOutputStream = ByteArrayOutputStream()
        // Each bitmap is written as a full PNG into the same stream. Two receipts therefore give
        // two PNG images back to back inside one Base64 string with no line breaks.
        for (bitmap in bitmaps) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
        }
        return Base64.encodeToString(
            byteArrayOutputStream.toByteArray(), Base64.NO_WRAP
        )
    }

    private fun getTransaction(transactionId: Int): TransactionObject? {
        return transactionDAO.findTransactionWithId(transactionId)
    }

    companion object {
        private val TAG = PosReprintReceiptProvider::class.java.simpleName
    }
}
