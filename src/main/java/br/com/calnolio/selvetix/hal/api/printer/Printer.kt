package br.com.calnolio.selvetix.hal.api.printer

import android.graphics.Bitmap

abstract class Printer(val properties: Map<String, Any>) {

    companion object {
        const val SUCCESS_FLAG = 0
        const val FAILURE_FLAG = -1

        /**
         * Used by getPrintWidth unless a subclass overrides it.
         */
        private const val DEFAULT_PRINT_WIDTH = 384
    }

    /**
     * Imprime o conteudo passado
     *
     * @param printerBuffer conteudo a ser impresso
     * @param printCallback interface de callback durante a impressao
     */
    abstract fun print(printerBuffer: PrinterBuffer, printCallback: PrintCallback)

    /**
     * Adds the height of every Bitmap in the buffer to the stored pixel count before printing;
     * other entries count as 0. Two bitmaps of 100 and 250 rows add 350.
     */
    fun printSavingPixelSize(printerBuffer: PrinterBuffer, printCallback: PrintCallback) {
        val totalPixelSize = printerBuffer.buffer.sumBy {
            if(it is Bitmap) it.height else 0
        }
        // The count is stored before print runs, so it grows even if the print then fails.
        PrintPixelStorage.getPixelStorage(properties).incrementPixelSizeStorage(totalPixelSize = totalPixelSize)
        print(printerBuffer, printCallback)
    }

    /**
     * @return nivel de queima da impressora
     */
    open fun getTotalMillimetersPrinted(): Int = PrintPixelStorage.getPixelStorage(properties).readPixelStorage() / getStepsForMillimeter()

    /**
     * Zera o total de queima da impressora
     * @return 0
     */
    open fun resetTotalMillimeterPrinted(): Int {
        // Writes 0 to the store and always reports SUCCESS_FLAG.
        PrintPixelStorage.getPixelStorage(properties).writePixelStorage(startingPixels = 0)
        return SUCCESS_FLAG
    }

    /**
     * @return quantas linhas deve possuir um mm dessa impressora
     */
    abstract fun getStepsForMillimeter(): Int

    /**
     * @return quantas linhas deve possuir uma impressao para um corte completo
     */
    abstract fun getStepsToCut(): Int

    /**
     * @return largura da impressora em pixel
     */
    open fun getPrintWidth() = DEFAULT_PRINT_WIDTH

    /**
     * Indica se a aplicacao esta usando a implementacao padrao de int. da impressora
     * @return boolean indicando se fabricante deu suporte oficial para implementacao desse SoPinPad
     */
    abstract fun hasPrinterSupport(): Boolean

    /**
     * Sets the level of density of printing
     * @return value from the specified range
     */
    open fun setPrinterDarkness(darkness: DarknessLevel): Int = FAILURE_FLAG
}
