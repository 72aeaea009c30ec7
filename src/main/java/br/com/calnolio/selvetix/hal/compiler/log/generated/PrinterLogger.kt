/*
 * Wraps a Printer so that each overridden call is traced before and after it is forwarded to the
 * wrapped printer, whose result is returned unchanged. print differs from the rest: the caller's
 * callback reaches the wrapped printer inside a PrintCallbackLogger, and because print returns
 * nothing, its closing line logs kotlin.Unit.
 */
package br.com.calnolio.selvetix.hal.compiler.log.generated

import br.com.calnolio.selvetix.hal.api.printer.DarknessLevel
import br.com.calnolio.selvetix.hal.api.printer.PrintCallback
import br.com.calnolio.selvetix.hal.api.printer.Printer
import br.com.calnolio.selvetix.hal.api.printer.PrinterBuffer

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class PrinterLogger(val original: Printer) : Printer(original.properties) {
    private val logger: Logger = LoggerFactory.getLogger("PrinterLogger")

    override fun hasPrinterSupport(): Boolean {
        logger.trace("{}()", "hasPrinterSupport")
		val result = original.hasPrinterSupport()
        logger.trace("{} = {}", "hasPrinterSupport", result)
        return result
    }

	override fun print(printerBuffer: PrinterBuffer, printCallback: PrintCallback) {
        // The entry line shows the caller's own callback object, not the PrintCallbackLogger that
        // is actually passed on.
        logger.trace("{}({})", "print", mapOf(
			"printerBuffer" to printerBuffer,
			"printCallback" to printCallback
		))
		// The wrapped printer only ever sees the PrintCallbackLogger, never the caller's callback
		// directly. The closing trace marks the return of original.print, not any call made on the
		// callback.
		original.print(printerBuffer, PrintCallbackLogger(printCallback))
        // Unit prints as kotlin.Unit, so this line reads print = kotlin.Unit.
        logger.trace("{} = {}", "print", kotlin.Unit)
    }

	override fun getStepsToCut(): Int {
        logger.trace("{}()", "getStepsToCut")
		val result = original.getStepsToCut()
        logger.trace("{} = {}", "getStepsToCut", result)
        return result
    }

	override fun getStepsForMillimeter(): Int {
        logger.trace("{}()", "getStepsForMillimeter")
		val result = original.getStepsForMillimeter()
        logger.trace("{} = {}", "getStepsForMillimeter", result)
        return result
    }

	override fun getTotalMillimetersPrinted(): Int {
        logger.trace("{}()", "getTotalMillimetersPrinted")
		val result = original.getTotalMillimetersPrinted()
        logger.trace("{} = {}", "getTotalMillimetersPrinted", result)
        return result
    }

	override fun resetTotalMillimeterPrinted(): Int {
        logger.trace("{}()", "resetTotalMillimeterPrinted")
		val result = original.resetTotalMillimeterPrinted()
        logger.trace("{} = {}", "resetTotalMillimeterPrinted", result)
        return result
    }

	override fun getPrintWidth(): Int {
        logger.trace("{}()", "getPrintWidth")
		val result = original.getPrintWidth()
        logger.trace("{} = {}", "getPrintWidth", result)
        return result
    }

	override fun setPrinterDarkness(darkness: DarknessLevel): Int {
        logger.trace("{}({})", "setPrinterDarkness", mapOf(
			"darkness" to darkness
		))
		val result = original.setPrinterDarkness(darkness)
        logger.trace("{} = {}", "setPrinterDarkness", result)
        return result
    }

}
