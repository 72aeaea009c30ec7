package br.com.calnolio.selvetix.pal.hal.adapter

import android.graphics.Bitmap
import br.com.calnolio.payment.domain.datamodel.ApnInfo
import br.com.calnolio.payment.domain.datamodel.DeviceInfo
import br.com.calnolio.payment.domain.datamodel.PrinterBuffer
import br.com.calnolio.payment.domain.interfaces.CustomizedTextInterface
import br.com.calnolio.payment.domain.interfaces.PrintCallback
import br.com.calnolio.payment.domain.interfaces.device.NetworkApi
import br.com.calnolio.payment.domain.interfaces.device.PrinterApi
import br.com.calnolio.payment.domain.interfaces.device.SettingsApi
import br.com.calnolio.selvetix.hal.api.network.Network
import br.com.calnolio.selvetix.hal.api.printer.Printer
import br.com.calnolio.selvetix.hal.api.settings.Settings

/** Adapts the HAL printer: the domain buffer's lines, customized texts and images, in order. */
internal class PrinterAdapter(private val printer: Printer) : PrinterApi {
    override fun isSupportedPrinting() = printer.hasPrinterSupport()

    override fun print(printerBuffer: PrinterBuffer, printCallback: PrintCallback) {
        val buffer = br.com.calnolio.selvetix.hal.api.printer.PrinterBuffer()
        printerBuffer.items.forEach {
            when (it) {
                is String -> buffer.addLine(it)
                is Bitmap -> buffer.addImage(it)
                is CustomizedTextInterface -> buffer.addCustomizedText(CustomizedTextAdapter(it))
            }
        }
        printer.printSavingPixelSize(buffer, object : br.com.calnolio.selvetix.hal.api.printer.PrintCallback {
            override fun onSuccess() = printCallback.onSuccess()
            override fun onError(errorCode: Int) = printCallback.onError(errorCode)
        })
    }
}

internal class SettingsAdapter(private val settings: Settings) : SettingsApi {
    override fun getDeviceInfo(): DeviceInfo = settings.retrieveDeviceInfo().let {
        DeviceInfo(it.serialNumber, it.osVendorName, it.modelName, it.isSelveTix)
    }
}

internal class NetworkAdapter(private val network: Network) : NetworkApi {
    override fun configureApn(apnInfo: ApnInfo) = network.configureApn(
        br.com.calnolio.selvetix.hal.api.network.ApnInfo(
            apnInfo.name, apnInfo.apn, apnInfo.user, apnInfo.password, apnInfo.mcc, apnInfo.mnc
        )
    )

    override fun removeApn(stoneSimId: String) = network.removeApn(stoneSimId)

    override fun enableMobileNetwork(isEnabled: Boolean) = network.enableMobileNetwork(isEnabled)
}
