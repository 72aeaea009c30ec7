/*
 * Builds a display name for the device. Known model codes map to fixed names, and other models
 * fall back to device info or the build manufacturer and model.
 */
package stone.utils.extensions

import android.content.Context
import android.os.Build
import br.com.calnolio.payment.domain.wrapper.AndroidDeviceInfoWrapper
import stone.utils.Stone

fun Context.getSelveTixModel() = AndroidDeviceInfoWrapper(this).model ?: ""

fun Context.getFancyAndroidDeviceNameIfNeeded(): String {
    val selveTixDevice = Stone.getSelveTixDevice()

    // Devices failing isSelveTix() always get "Mobile". For the rest, an unmatched model tries
    // getSelveTixDeviceInfo() first, then the Build values.
    return if (selveTixDevice.isSelveTix()) {
        getSelveTixModel().run {
            when (this) {
                "N5" -> "Bematech NexGo N5"
                "GPOS700", "WPOS-3(4G)" -> "Gertec GPOS 700"
                "APOS A8", "APOS A8OVS" -> "Ingenico APOS A8"
                else -> selveTixDevice.getSelveTixDeviceInfo()?.fullDeviceName ?: "${Build.MANUFACTURER} ${Build.MODEL}"
            }
        }
    } else "Mobile"
}
