/*
 * Declares the device services the payment domain relies on. DeviceDependencyProvider hands out
 * settings, payment, printer, network and installer APIs and a Mifare handle, and each interface
 * names only the calls the domain makes.
 */
package br.com.calnolio.payment.domain.interfaces.device

import br.com.calnolio.payment.domain.datamodel.ApnInfo
import br.com.calnolio.payment.domain.datamodel.DeviceInfo
import br.com.calnolio.payment.domain.datamodel.PrinterBuffer
import br.com.calnolio.payment.domain.datamodel.Result
import br.com.calnolio.payment.domain.interfaces.PaymentApi
import br.com.calnolio.payment.domain.interfaces.PrintCallback
import br.com.calnolio.selvetix.hal.api.mifare.Mifare

/** Gives the device's APIs to the payment domain. */
interface DeviceDependencyProvider {
    fun getSettingsApi(): SettingsApi
    fun getPaymentApi(): PaymentApi
    fun getPrinterApi(): PrinterApi
    fun getNetworkApi(): NetworkApi
    fun getInstallerApi(): InstallerApi
    fun getMifare(): Mifare
}

interface SettingsApi {
    fun getDeviceInfo(): DeviceInfo
}

interface PrinterApi {
    /**
     * Reports whether this device can print at all.
     */
    fun isSupportedPrinting(): Boolean
    /**
     * Gives no return value: the outcome of the job comes back through printCallback.
     */
    fun print(printerBuffer: PrinterBuffer, printCallback: PrintCallback)
}

interface NetworkApi {
    /**
     * Returns a Boolean that reports whether the APN was configured.
     */
    fun configureApn(apnInfo: ApnInfo): Boolean
    /**
     * Takes the SIM id as a plain string and returns whether removal succeeded.
     */
    fun removeApn(stoneSimId: String): Boolean
    fun enableMobileNetwork(isEnabled: Boolean): Boolean
}

interface InstallerApi {
    /**
     * Takes a file path but a package name for uninstalling, and both report a Result.
     */
    fun installApk(apkPath: String): Result
    fun uninstallApk(packageName: String): Result
}
