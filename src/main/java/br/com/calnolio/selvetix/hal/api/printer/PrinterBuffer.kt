package br.com.calnolio.selvetix.hal.api.printer

import android.graphics.Bitmap
import br.com.calnolio.selvetix.hal.api.printer.customize.PrinterCustomizedText

/**
 * What to print, in order: text lines, customized text and images.
 */
class PrinterBuffer {
    /**
     * Items keep the order they were added. The list is public and typed Any, so other kinds can
     * be put in directly.
     */
    val buffer: MutableList<Any> = mutableListOf()

    /**
     * apply returns this buffer, so calls chain.
     */
    fun addLine(line: String) = apply { buffer.add(line) }

    fun addCustomizedText(text: PrinterCustomizedText) = apply { buffer.add(text) }

    fun addImage(bitmap: Bitmap) = apply { buffer.add(bitmap) }
}

interface PrintCallback {
    fun onSuccess()
    fun onError(errorCode: Int)
}

enum class DarknessLevel

/**
 * Keeps the total of printed pixel rows in the shared preferences of the context given in the
 * properties.
 */
class PrintPixelStorage private constructor(private val prefs: android.content.SharedPreferences) {

    /**
     * Answers 0 before anything has been stored.
     */
    fun readPixelStorage(): Int = prefs.getInt(KEY, 0)

    fun writePixelStorage(startingPixels: Int) {
        prefs.edit().putInt(KEY, startingPixels).apply()
    }

    /**
     * Adds to the stored total, e.g. 1200 + 384 stores 1584.
     */
    fun incrementPixelSizeStorage(totalPixelSize: Int) = writePixelStorage(readPixelStorage() + totalPixelSize)

    companion object {
        private const val KEY = "printed_pixels"

        // properties["KEY_CONTEXT"] must hold a Context. A missing or other value makes the cast
        // throw.
        fun getPixelStorage(properties: Map<String, Any>): PrintPixelStorage =
            PrintPixelStorage(
                (properties["KEY_CONTEXT"] as android.content.Context)
                    .getSharedPreferences("hal_printer", android.content.Context.MODE_PRIVATE)
            )
    }
}
