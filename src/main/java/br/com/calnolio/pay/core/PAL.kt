/*
 * Binds one terminal device provider and builds the payment, printer and settings providers from
 * it. initialize must succeed first, because every getter goes through device(), which throws a
 * PalException while no device is bound. The payment provider is built once and cached, so its
 * listener and current flow carry over between calls. The printer and settings providers are new
 * wrappers on each call.
 */
package br.com.calnolio.pay.core

import android.content.Context
import br.com.calnolio.payment.domain.datamodel.DeviceInfo
import br.com.calnolio.payment.domain.datamodel.PrinterBuffer
import br.com.calnolio.payment.domain.exception.PalException
import br.com.calnolio.payment.domain.interfaces.PrintCallback
import br.com.calnolio.payment.domain.interfaces.device.DeviceDependencyProvider
import br.com.calnolio.payment.domain.interfaces.device.PrinterApi
import br.com.calnolio.payment.domain.interfaces.device.SettingsApi
import br.com.calnolio.selvetix.pal.hal.adapter.DeviceProviderAdapter

/**
 * Entry point of the payment abstraction layer: binds the device that the HAL finds and hands out
 * its providers.
 */
object PAL {
    /**
     * Set once by initialize and never cleared, so any later initialize returns 0 without building
     * a new adapter.
     */
    private var device: DeviceDependencyProvider? = null
    private var paymentProvider: PaymentProvider? = null

    /** 0 when the device is bound, -108 when no device provider fits this terminal. */
    @JvmStatic
    @Synchronized
    fun initialize(context: Context): Int {
        if (device != null) return 0
        // When the adapter finds no fitting device it throws IllegalStateException, which gives
        // -108 and leaves device null, so the call can be retried. The application context is used
        // when present, else the given one.
        device = try {
            DeviceProviderAdapter(context.applicationContext ?: context)
        } catch (e: IllegalStateException) {
            return -108
        }
        return 0
    }

    @JvmStatic
    fun isInitialized() = device != null

    private fun device() = device ?: throw PalException(-9, -106, "PAL not initialized")

    /**
     * Synchronized so concurrent first calls share one PaymentProvider, and with it one listener
     * and one current flow.
     */
    @JvmStatic
    @Synchronized
    @Throws(PalException::class)
    fun getPaymentProvider(): PaymentProvider =
        paymentProvider ?: PaymentProvider(device().getPaymentApi()).also { paymentProvider = it }

    @JvmStatic
    fun getPrinterProvider(): PrinterProvider? = PrinterProvider(device().getPrinterApi())

    @JvmStatic
    fun getSystemConfigProvider(): SystemConfigProvider = SystemConfigProvider(device().getSettingsApi())
}

class PrinterProvider(private val printerApi: PrinterApi) {
    val isSupportedPrinting: Boolean get() = printerApi.isSupportedPrinting()

    fun print(printerBuffer: PrinterBuffer, printCallback: PrintCallback) = printerApi.print(printerBuffer, printCallback)
}

class SystemConfigProvider(private val settingsApi: SettingsApi) {
    val deviceInfo: DeviceInfo get() = settingsApi.getDeviceInfo()
}
