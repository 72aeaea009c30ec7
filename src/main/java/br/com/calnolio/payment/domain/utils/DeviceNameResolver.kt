/*
 * Builds a display name for the current Android device from Build.MODEL, mapping known terminal
 * models to fixed names and otherwise joining manufacturer and model.
 */
package br.com.calnolio.payment.domain.utils

import android.os.Build

object DeviceNameResolver {
    @JvmStatic
    fun resolve(): String {
        return when (Build.MODEL) {
            "WPOS-MINI", "WPOS-3(4G)", "GPOS700" -> "Gertec GPOS700"
            "APOS A8OVS", "APOS A8" -> "Ingenico APOS A8"
            "N5" -> "Bematech NexGo N5"
            "A920" -> "A920"
            else -> "${Build.MANUFACTURER} ${Build.MODEL}"
        }
    }
}
