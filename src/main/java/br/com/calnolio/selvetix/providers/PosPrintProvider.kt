/*
 * Collects printable content in a PrinterBuffer and prints it from the base provider's background
 * task. Callers append lines, bitmaps or Base64 images before execution. doInBackground lets the
 * base class decide whether to continue and then calls print. print fetches the PAL printer
 * provider, checks printing support and blocks on a condition variable until the print callback
 * opens it. Results come back through the inherited success flag and errorsList, not through the
 * return value.
 */
package br.com.calnolio.selvetix.providers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.ConditionVariable
import android.util.Base64

import br.com.calnolio.pay.core.PAL
import br.com.calnolio.pay.core.PrinterProvider
import br.com.calnolio.payment.domain.datamodel.PrinterBuffer
import br.com.calnolio.payment.domain.exception.PalException
import br.com.calnolio.payment.domain.interfaces.PrintCallback

import stone.application.enums.ErrorsEnum
import stone.application.interfaces.StoneCustomizedText
import stone.logger.StoneLogger
import stone.providers.BaseProvider
import stone.providers.model.printer.CustomizedText
import stone.repository.transaction.TransactionRepository
import stone.utils.CacheHelper
import stone.utils.pal.PalTransactionParser

open class PosPrintProvider : BaseProvider {

    private val logger = StoneLogger.getLogger(PosPrintProvider::class.java.simpleName)
    private val conditionVariable = ConditionVariable()
    private val printerBuffer: PrinterBuffer

    /**
     * Lets the buffer and the base class's cache and repository come from outside; the public
     * constructor starts with an empty buffer.
     */
    internal constructor(
        context: Context,
        printerBuffer: PrinterBuffer,
        cacheHelper: CacheHelper,
        transactionRepository: TransactionRepository
    ) : super(context, cacheHelper, transactionRepository) {
        this.printerBuffer = printerBuffer
    }

    constructor(context: Context) : super(context) {
        this.printerBuffer = PrinterBuffer()
    }

    override fun doInBackground(vararg params: Any?): Any? {
        logger.trace("doInBackground(params = {})", params)
        // When the base class says stop, the current success flag is returned; otherwise print
        // runs and null is returned whatever the result.
        val continueExecution = super.doInBackground(*params) as Boolean
        if (!continueExecution) return success
        print()
        logger.trace("doInBackground")
        return null
    }

    internal fun print() {
        logger.debug("print()")

        val printerProvider: PrinterProvider
        try {
            // A PalException is recorded as UNEXPECTED_STATUS_COMMAND, and print returns without
            // blocking.
            printerProvider = PAL.getPrinterProvider()!!
        } catch (e: PalException) {
            logger.error("Error getting printer provider", e)
            val error: ErrorsEnum = ErrorsEnum.UNEXPECTED_STATUS_COMMAND
            errorsList.add(error)
            return
        }

        // Unsupported printing records NO_PRINT_SUPPORT and leaves success unset here.
        if (!printerProvider.isSupportedPrinting) {
            val error: ErrorsEnum = ErrorsEnum.NO_PRINT_SUPPORT
            errorsList.add(error)
            return
        }

        printerProvider.print(printerBuffer, object : PrintCallback {
            override fun onSuccess() {
                success = true
                conditionVariable.open()
            }

            // A failure leaves success untouched and adds the error parsed from the callback code
            // together with the fixed -5 argument.
            override fun onError(errorCode: Int) {
                errorsList.add(
                    PalTransactionParser.parsePalResultCodeToErrorsEnum(
                        -5,
                        errorCode
                    )
                )
                conditionVariable.open()
            }
        })

        // Keeps doInBackground from returning before one of the print callbacks has fired.
        conditionVariable.block()

        logger.debug("print")
    }

    fun addBitmap(bitmap: Bitmap) {
        logger.debug("addBitmap(bitmap= {})", bitmap)
        printerBuffer.addImage(bitmap)
        logger.debug("addBitmap")
    }

    fun addLine(line: String) {
        logger.debug("addLine(line= {})", line)
        printerBuffer.addLine(line)
        logger.debug("addLine")
    }

    @Deprecated("This method will be removed in the next major version")
    fun addLine(stoneCustomizedText: StoneCustomizedText) {
        logger.debug("addLine(stoneCustomizedText={})", stoneCustomizedText)
        printerBuffer.addLine(CustomizedText(stoneCustomizedText))
        logger.debug("addLine")
    }

    fun addBase64Image(encodedImage: String) {
        logger.debug("addBase64Image(encodedImage={})", encodedImage)
        // Decodes with the default Base64 flags, decodes all resulting bytes as an image, and
        // appends that image like any other bitmap.
        val decodedString = Base64.decode(encodedImage, Base64.DEFAULT)
        val decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.count())
        addBitmap(decodedByte)
        logger.debug("addBase64Image")
    }
}
