/*
 * Settings for the serial backend: device info is taken from android.os.Build, the builder reports
 * isSelveTix as false, and enableStatusBar returns false whatever isEnabled is.
 */
package br.com.calnolio.selvetix.hal.serial.settings

import android.os.Build
import br.com.calnolio.selvetix.hal.api.settings.DeviceInfoBuilder
import br.com.calnolio.selvetix.hal.api.settings.Settings
import br.com.calnolio.selvetix.hal.api.settings.TimeData

class SerialSettings(properties: Map<String, Any>) : Settings(properties) {

    /**
     * Returns a new builder on each call, reading the Build fields as it is created; kernelVersion
     * is always null.
     */
    override fun getDeviceInfoBuilder(): DeviceInfoBuilder =
        object : DeviceInfoBuilder() {
            override val isSelveTix: Boolean = false

            override val soSupportedExtension: String = ""

            override val osBuildNumber: String = Build.FINGERPRINT

            override val kernelVersion: String? = null

            override val modelName: String = Build.MODEL

            override val manufacturerName: String = Build.MANUFACTURER

            override val serialNumber: String = Build.SERIAL
        }

    override fun enableStatusBar(isEnabled: Boolean): Boolean = false

    override fun getSelfExamTime(): TimeData {
        TODO()
    }
}
