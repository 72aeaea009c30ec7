/*
 * Stores receipt bitmaps as PNG files under the app's files directory, in receipts/payment/<id>/
 * or receipts/cancel/<id>/, with merchant.png and client.png as the two copies. Paths are built
 * from the receiptId field, which save, get and getReceiptAvailability assign before calling
 * getReceiptFilePath, so that field is shared state that must be set first. Saving removes every
 * other id folder in the same payment or cancel directory, so the id-less get and
 * getReceiptAvailability can read the one remaining folder as the latest receipt.
 */
package br.com.calnolio.selvetix.datacontainer.data.receipt

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import br.com.calnolio.selvetix.datacontainer.api.receipt.ReceiptTypeEnum
import br.com.calnolio.selvetix.datacontainer.data.receipt.model.Receipt
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class ReceiptDataSourceImpl(
    val context: Context,
) : ReceiptDataSource {
    /**
     * Reading it before any public method assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var receiptId: String

    /**
     * Example: prefixPath is <filesDir>/receipts/, paymentPath <filesDir>/receipts/payment/ and
     * cancelPath <filesDir>/receipts/cancel/.
     */
    private var prefixPath = context.filesDir.toString() + "/$RECEIPTS_FOLDER/"
    private var paymentPath = prefixPath + "$PAYMENT_FOLDER_NAME/"
    private var cancelPath = prefixPath + "$CANCEL_FOLDER_NAME/"

    override fun save(
        receiptTypeEnum: ReceiptTypeEnum,
        receiptImage: Bitmap,
        receiptId: String,
    ): Boolean {
        this.receiptId = receiptId

        val directoryPath = getDirectory(receiptTypeEnum)
        val filePath = getReceiptFilePath(receiptTypeEnum)

        val receiptFile = File(filePath)

        return try {
            // Saving id 43 deletes folder 42, but saving the client copy under the same id as an
            // earlier merchant copy keeps that merchant.png.
            cleanOthersReceiptDirectories(rootFolder = File(directoryPath), directoryPath + this.receiptId)

            createDirectoryIfNeeded("$directoryPath$receiptId/")
            // An existing file is kept here and then overwritten by the output stream.
            receiptFile.createNewFile()
            writeImageOnFile(receiptImage, receiptFile)
        } catch (e: Exception) {
            // Any exception, and through the next catch any other Throwable, makes save return
            // false instead of propagating.
            e.printStackTrace()
            false
        } catch (_: Throwable) {
            false
        }
    }

    override fun get(
        receiptTypeEnum: ReceiptTypeEnum,
        receiptId: String,
    ): Receipt? {
        this.receiptId = receiptId
        val filePath = getReceiptFilePath(receiptTypeEnum)

        // Unlike save, a missing file throws rather than returning a value.
        if (!File(filePath).exists()) {
            throw FileNotFoundException("Receipt not found!")
        }

        val options = BitmapFactory.Options().apply {
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }
        // decodeFile yields null when the file cannot be decoded as an image.
        val bitmap = BitmapFactory.decodeFile(filePath, options)
        return Receipt(this.receiptId, receiptTypeEnum, bitmap)
    }

    /**
     * Errors from looking up the id folder propagate to the caller.
     */
    override fun get(receiptTypeEnum: ReceiptTypeEnum): Receipt? =
        get(
            receiptTypeEnum = receiptTypeEnum,
            receiptId = getLatestReceiptId(receiptTypeEnum),
        )

    /**
     * Get the latest receipt, the return size can vary from zero to four, depending on the
     * availability of receipts.
     */
    override fun getReceiptAvailability(): List<Receipt?> {
        val availableReceipts = mutableListOf<Receipt?>()
        // A type whose id lookup fails is skipped, and only types whose file exists are added.
        ReceiptTypeEnum.values().forEach { type ->
            val latestReceiptId = try {
                getLatestReceiptId(type)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            latestReceiptId?.let { lastId ->
                this.receiptId = lastId
                val filePath = getReceiptFilePath(type)
                when (File(filePath).exists()) {
                    true -> availableReceipts.add(get(type, this.receiptId))
                    false -> {}
                }
            }
        }
        return availableReceipts.toList()
    }

    /**
     * Returns false when no receipts folder exists or when deleteRecursively could not remove
     * every entry.
     */
    override fun deleteAll(): Boolean =
        context
            .filesDir
            ?.listFiles { file: File -> file.name == RECEIPTS_FOLDER }
            ?.firstOrNull()
            ?.deleteRecursively() ?: false

    /**
     * Both branches run the same lookup; the type only picks the payment or cancel directory, so
     * merchant and client copies of one kind share the id.
     */
    private fun getLatestReceiptId(receiptTypeEnum: ReceiptTypeEnum): String {
        val receiptsRootFolder = getDirectory(receiptTypeEnum)
        val rootFolder = File(receiptsRootFolder)
        return when (receiptTypeEnum) {
            ReceiptTypeEnum.PAYMENT_MERCHANT,
            ReceiptTypeEnum.PAYMENT_CLIENT,
            -> fetchFirstOccurrence(rootFolder)

            ReceiptTypeEnum.CANCEL_MERCHANT,
            ReceiptTypeEnum.CANCEL_CLIENT,
            -> fetchFirstOccurrence(rootFolder)
        }
    }

    /**
     * A missing directory makes listFiles return null and throws FileNotFoundException, while an
     * empty one makes first() throw NoSuchElementException; the listing order is unspecified, so
     * which entry comes back is only clear when a single folder remains.
     */
    private fun fetchFirstOccurrence(rootFolder: File) =
        rootFolder
            .listFiles()
            ?.first()
            ?.name ?: throw FileNotFoundException("Receipt not found!")

    private fun getDirectory(receiptTypeEnum: ReceiptTypeEnum): String =
        when (receiptTypeEnum) {
            ReceiptTypeEnum.PAYMENT_MERCHANT,
            ReceiptTypeEnum.PAYMENT_CLIENT,
            -> paymentPath
            ReceiptTypeEnum.CANCEL_MERCHANT,
            ReceiptTypeEnum.CANCEL_CLIENT,
            -> cancelPath
        }

    /**
     * Example: PAYMENT_CLIENT with receiptId 42 gives <filesDir>/receipts/payment/42/client.png.
     */
    private fun getReceiptFilePath(receiptTypeEnum: ReceiptTypeEnum): String =
        when (receiptTypeEnum) {
            ReceiptTypeEnum.PAYMENT_MERCHANT -> paymentPath + "$receiptId/$MERCHANT_RECEIPT_FILENAME"
            ReceiptTypeEnum.PAYMENT_CLIENT -> paymentPath + "$receiptId/$CLIENT_RECEIPT_FILENAME"

            ReceiptTypeEnum.CANCEL_MERCHANT -> cancelPath + "$receiptId/$MERCHANT_RECEIPT_FILENAME"
            ReceiptTypeEnum.CANCEL_CLIENT -> cancelPath + "$receiptId/$CLIENT_RECEIPT_FILENAME"
        }

    private fun cleanOthersReceiptDirectories(
        rootFolder: File,
        excludeDirectory: String,
    ) {
        // With no root folder there is nothing to delete, and a null listing also deletes nothing.
        if (rootFolder.exists()) {
            // filter only the directory.
            val directoryList =
                rootFolder.listFiles { file ->
                    file.isDirectory && file.path != excludeDirectory
                }
            // list top level directory only, so the receipt images are not included.
            directoryList?.map {
                it.deleteRecursively()
            }
        }
    }

    private fun createDirectoryIfNeeded(path: String) {
        if (!File(path).exists()) {
            File(path).mkdirs()
        }
    }

    /**
     * Returns true only when the written file exists with a non-zero length, and the boolean from
     * compress itself is ignored.
     */
    private fun writeImageOnFile(
        image: Bitmap,
        receiptFile: File,
    ): Boolean {
        var outputStream: FileOutputStream? = null
        return try {
            outputStream = FileOutputStream(receiptFile)

            // Use the compress method on the BitMap object to write image to the OutputStream
            image.compress(
                Bitmap.CompressFormat.PNG,
                IMAGE_QUALITY,
                outputStream,
            )
            receiptFile.exists() && receiptFile.length() > 0
        } catch (e: Exception) {
            e.printStackTrace()
            false
        } finally {
            // The stream is closed whether or not writing succeeded, and a close failure is only
            // printed.
            try {
                if (outputStream != null) {
                    outputStream.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        private const val RECEIPTS_FOLDER = "receipts"
        /**
         * PNG compression is lossless and ignores the quality hint.
         */
        private const val IMAGE_QUALITY = 100
        private const val PAYMENT_FOLDER_NAME = "payment"
        private const val CANCEL_FOLDER_NAME = "cancel"
        private const val CLIENT_RECEIPT_FILENAME = "client.png"
        private const val MERCHANT_RECEIPT_FILENAME = "merchant.png"
    }
}
