package stone.utils

import android.content.Context
import android.net.ConnectivityManager
import stone.exception.ConnectionNotFoundException

/** Checks that the device has a network before the SDK talks to its servers. */
class ConnectionValidator(private val context: Context) {
    @Suppress("DEPRECATION")
    fun testConnection() {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (manager.activeNetworkInfo?.isConnected != true) throw ConnectionNotFoundException("No network connection")
    }
}
