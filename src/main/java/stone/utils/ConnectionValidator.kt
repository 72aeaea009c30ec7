package stone.utils

import android.content.Context
import android.net.ConnectivityManager
import stone.exception.ConnectionNotFoundException

/** Checks that the device has a network connection before a request goes out. */
class ConnectionValidator(private val context: Context) {
    @Throws(ConnectionNotFoundException::class)
    fun testConnection() {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network and an active but unconnected one both throw.
        if (connectivity.activeNetworkInfo?.isConnected != true) throw ConnectionNotFoundException("No network connection.")
    }
}
