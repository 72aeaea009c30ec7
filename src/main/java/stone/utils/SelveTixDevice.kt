/*
 * Identifies the current device through PAL's device info. Off a SelveTix device, both
 * manufacturer and serial read "Mobile".
 */
package stone.utils

import br.com.calnolio.payment.domain.datamodel.DeviceInfo

class SelveTixDevice(private val palHandler: PalHandler) {

    fun isSelveTix() = getSelveTixDeviceInfo()?.isSelveTix() ?: false

    /**
     * Device info is fetched a second time here; "Unknown" is used if that lookup yields null.
     */
    fun getSelveTixManufacturer() = if (isSelveTix()) {
        getSelveTixDeviceInfo()?.manufacturerName ?: "Unknown"
    } else {
        "Mobile"
    }

    fun getSelveTixSerialNumber() = if (isSelveTix()) {
        getSelveTixDeviceInfo()?.serialNumber ?: "Unknown"
    } else {
        "Mobile"
    }

    /**
     * Any Throwable becomes null, so callers see a non-SelveTix device.
     */
    fun getSelveTixDeviceInfo(): DeviceInfo? = try {
        palHandler.getSystemConfigProvider()?.deviceInfo
    } catch (ex: Throwable) {
        null
    }
}
