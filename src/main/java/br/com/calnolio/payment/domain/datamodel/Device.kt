package br.com.calnolio.payment.domain.datamodel

import android.graphics.Bitmap

/** The terminal as the payment domain sees it. */
data class DeviceInfo(
    val serialNumber: String,
    val manufacturerName: String,
    val modelName: String,
    private val selveTix: Boolean
) {
    fun isSelveTix() = selveTix

    val fullDeviceName: String get() = "$manufacturerName $modelName"
}

/** Lines and images to print, in order. */
class PrinterBuffer {
    val items: MutableList<Any> = mutableListOf()

    fun addLine(line: String) = apply { items.add(line) }

    fun addImage(bitmap: Bitmap) = apply { items.add(bitmap) }
}

data class ApnInfo(
    val name: String,
    val apn: String,
    val user: String? = null,
    val password: String? = null,
    val mcc: String? = null,
    val mnc: String? = null
)

data class PinLayoutConfig(val isAccessibilityMode: Boolean = false)

data class TerminalInfo(val serialNumber: String? = null, val terminalId: String? = null)
