/*
 * Serial-backend Printer built on the shared base from the given properties; hasPrinterSupport
 * always returns false, so callers that check it see no printer support.
 */
package br.com.calnolio.selvetix.hal.serial.printer

import br.com.calnolio.selvetix.hal.api.printer.PrintCallback
import br.com.calnolio.selvetix.hal.api.printer.Printer
import br.com.calnolio.selvetix.hal.api.printer.PrinterBuffer

class SerialPrinter(properties: Map<String, Any>) :
    Printer(properties) {

    override fun hasPrinterSupport(): Boolean = false

    override fun print(printerBuffer: PrinterBuffer, printCallback: PrintCallback) {
        TODO()
    }

    override fun getStepsForMillimeter(): Int {
        TODO()
    }

    override fun getStepsToCut(): Int {
        TODO()
    }
}
