/*
 * Holds network data records and reads the current connection state. AppDataUsage.transformFrom
 * derives a total from per-transport byte counts, and NetworkInfoManager queries the platform
 * ConnectivityManager on each call, keeping no state between calls.
 */
package br.com.calnolio.selvetix.hal.api.network

import android.content.Context
import android.net.ConnectivityManager

data class ApnInfo(
    val name: String,
    val apn: String,
    val user: String? = null,
    val password: String? = null,
    val mcc: String? = null,
    val mnc: String? = null
)

data class AppNetworkStats(val packageName: String, val mobileBytes: Long, val wifiBytes: Long)

data class AppDataUsage(val packageName: String, val mobileBytes: Long, val wifiBytes: Long, val totalBytes: Long) {
    companion object {
        /**
         * totalBytes is mobile plus wifi, e.g. 1200 + 800 gives 2000.
         */
        fun transformFrom(stats: AppNetworkStats) =
            AppDataUsage(stats.packageName, stats.mobileBytes, stats.wifiBytes, stats.mobileBytes + stats.wifiBytes)
    }
}

data class NetworkInfo(val isConnected: Boolean, val type: String?)

/**
 * Reads the active network from the connectivity service.
 */
class NetworkInfoManager(private val context: Context) {
    /**
     * activeNetworkInfo is a deprecated platform API, hence the suppression.
     */
    @Suppress("DEPRECATION")
    fun getNetworkInfo(): NetworkInfo {
        val active = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        // With no active network both safe calls yield null, giving isConnected false and type
        // null.
        return NetworkInfo(active?.isConnected == true, active?.typeName)
    }
}
