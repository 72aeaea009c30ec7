/*
 * Bridges the payment domain's device interfaces to the HAL: a DeviceProvider chosen by
 * AutoProvider creates each hardware object, and each get*Api method wraps the result in a domain
 * adapter. Every HAL object receives the context plus a results_file_key pointing at its own JSON
 * file under the app's external documents folder. The pinpad path differs: it uses two lazily
 * built maps, properties and a mutable runtimeProperties, and it shares one PinpadCallbacksWrapper
 * between the HAL pinpad and PinpadAdapter. The getters create new HAL objects on every call; only
 * the provider, the maps and the callbacks wrapper persist.
 */
package br.com.calnolio.selvetix.pal.hal.adapter

import android.content.Context
import android.os.Environment
import br.com.calnolio.payment.domain.interfaces.PaymentApi
import br.com.calnolio.payment.domain.interfaces.device.InstallerApi
import br.com.calnolio.payment.domain.interfaces.device.NetworkApi
import br.com.calnolio.payment.domain.interfaces.device.PrinterApi
import br.com.calnolio.payment.domain.interfaces.device.SettingsApi
import br.com.calnolio.payment.domain.wrapper.DeviceDependencyWrapper
import br.com.calnolio.selvetix.hal.api.mifare.Mifare
import br.com.calnolio.selvetix.hal.api.provider.AutoProvider
import br.com.calnolio.selvetix.hal.api.provider.DeviceProvider
import br.com.calnolio.selvetix.hal.api.settings.KeyboardType
import br.com.calnolio.selvetix.hal.api.settings.Settings
import br.com.calnolio.selvetix.pal.hal.R
import br.com.calnolio.selvetix.pal.hal.adapter.pinpad.PinpadLogger
import br.com.calnolio.selvetix.pal.hal.adapter.pinpad.PinpadThreadSafe
import br.com.calnolio.selvetix.pal.hal.callbacks.PinpadCallbacksWrapper

internal class DeviceProviderAdapter(context: Context) : DeviceDependencyWrapper(context) {
    /**
     * Falls back to an empty path when external storage is unavailable, so the mock paths become
     * root-relative, for example "/pinpad-mock.json".
     */
    private val mockFilesPath = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)?.path ?: ""
    private val deviceProvider: DeviceProvider = AutoProvider.getProvider()
    /**
     * One instance serves both sides: wrapped in PinpadCallbacksLogger it is handed to the HAL
     * pinpad, and it is also passed directly to PinpadAdapter, so events raised by the device
     * reach the adapter.
     */
    private val pinpadCallbacksWrapper by lazy { PinpadCallbacksWrapper() }

    private val properties by lazy {
        mapOf(
            "KEY_CONTEXT" to context,
            "KEY_SUNMI_KEYMAP" to "160301\n161302\n080331\n081332\n"
        )
    }

    /**
     * Built once and reused by every getPaymentApi call, so any entries a pinpad changes in this
     * mutable map stay changed for later pinpads. target_result_key names the entry,
     * results_file_key, that holds the mock JSON path.
     */
    private val runtimeProperties by lazy {
        mutableMapOf<String, Any>(
            // PIN entry skin and keyboard layout
            "KEY_INGENICO_ACTIVITY_PIN" to context.getString(R.string.regular_skin_name),
            "PIN_KBD_LAYOUT_ID" to R.layout.regularkeyboard,
            // just for mock
            // default properties to return json

            "target_result_key" to "results_file_key",
            "results_file_key" to "$mockFilesPath/pinpad-mock.json",

            "LAYOUT_INFO" to "{" +
                "\"layout\":${R.layout.regularkeyboard}," +
                "\"numX\":16," +
                "\"numY\":644," +
                "\"numW\":172," +
                "\"numH\":170," +
                "\"lineW\":0," +
                "\"cancelX\":532," +
                "\"cancelY\":644," +
                "\"cancelW\":172," +
                "\"cancelH\":170," +
                "\"rows\":4," +
                "\"clos\":4," +
                "\"keymap0\":49," +
                "\"keymap1\":50," +
                "\"keymap2\":51," +
                "\"keymap3\":27," +
                "\"keymap4\":52," +
                "\"keymap5\":53," +
                "\"keymap6\":54," +
                "\"keymap7\":12," +
                "\"keymap8\":55," +
                "\"keymap9\":56," +
                "\"keymap10\":57," +
                "\"keymap11\":13," +
                "\"keymap12\":0," +
                "\"keymap13\":48," +
                "\"keymap14\":0," +
                "\"keymap15\":13" +
                "}"
        )
    }

    /**
     * Creates a new Settings object on each call; getPaymentApi calls it as well, only to read the
     * keyboard type.
     */
    private fun getHalSettings(): Settings {
        return deviceProvider.getSettings(mapOf<String, Any>(
            "KEY_CONTEXT" to context,

            "results_file_key" to "$mockFilesPath/settings-mock.json"
        ))
    }

    override fun getSettingsApi(): SettingsApi {
        return SettingsAdapter(getHalSettings())
    }

    /**
     * The wrapping runs from the inside out: the HAL pinpad is wrapped by PinpadLogger, then
     * PinpadThreadSafe, then PinpadAdapter. The last argument is true only when the device info
     * reports KeyboardType.PINPAD.
     */
    override fun getPaymentApi(): PaymentApi {
        return PinpadAdapter(
            context,
            PinpadThreadSafe(
                PinpadLogger(
                    deviceProvider.getPinpad(
                        properties,
                        runtimeProperties,
                        PinpadLogger.PinpadCallbacksLogger(pinpadCallbacksWrapper)
                    )
                )
            ),
            pinpadCallbacksWrapper,
            terminalSettings,
            getHalSettings().retrieveDeviceInfo().keyboardType == KeyboardType.PINPAD
        )
    }

    /**
     * This getter and the ones below build their own maps rather than using the lazy properties,
     * so the keymap entry is never passed to the printer, network, installer or Mifare objects.
     */
    override fun getPrinterApi(): PrinterApi {
        return PrinterAdapter(
            deviceProvider.getPrinter(
                mapOf<String, Any>(
                    "KEY_CONTEXT" to context,

                    "results_file_key" to "$mockFilesPath/printer-mock.json"
                )
            )
        )
    }

    override fun getNetworkApi(): NetworkApi {
        return NetworkAdapter(
            deviceProvider.getNetwork(
                mapOf<String, Any>(
                    "KEY_CONTEXT" to context,

                    "results_file_key" to "$mockFilesPath/network-mock.json"
                )
            )
        )
    }

    override fun getInstallerApi(): InstallerApi {
        return InstallerAdapter(
            deviceProvider.getInstaller(
                mapOf<String, Any>(
                    "KEY_CONTEXT" to context,

                    "results_file_key" to "$mockFilesPath/installer-mock.json"
                )
            )
        )
    }

    override fun getMifare(): Mifare {
        return deviceProvider.getMifare(
            mapOf<String, Any>(
                "KEY_CONTEXT" to context,

                "results_file_key" to "$mockFilesPath/mifare-mock.json"
            )
        )
    }
}
