package br.com.calnolio.selvetix.hal.serial.settings

import android.os.Build
import br.com.calnolio.selvetix.hal.api.settings.DeviceInfoBuilder
import br.com.calnolio.selvetix.hal.api.settings.Settings
import br.com.calnolio.selvetix.hal.api.settings.TimeData

/**
 * Device info comes from android.os.Build, except values with no serial equivalent.
 */
class SerialSettings(properties: Map<String, Any>) : Settings(properties) {

    override fun getDeviceInfoBuilder(): DeviceInfoBuilder =
        object : DeviceInfoBuilder() {
            override fun isSelveTix(): Boolean = false

            // Empty string and null kernel version mean the value is not available here.
            override fun getSoSupportedExtension(): String = ""

            override fun getOsBuildNumber(): String = Build.FINGERPRINT

            override fun getKernelVersion(): String? = null

            override fun getModelName(): String = Build.MODEL

            override fun getManufacturerName(): String = Build.MANUFACTURER

            override fun getSerialNumber(): String = Build.SERIAL
        }

    /**
     * Returns false because the status bar cannot be changed on this device.
     */
    override fun enableStatusBar(isEnabled: Boolean): Boolean = false

    /**
     * Throws NotImplementedError when called.
     */
    override fun getSelfExamTime(): TimeData {
        TODO()
    }
}
