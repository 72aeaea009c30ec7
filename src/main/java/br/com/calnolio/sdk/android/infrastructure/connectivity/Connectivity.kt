/*
 * Tracks network availability and waits for it. handleNetworkConnection polls every 200 ms for up
 * to 5 s, allows three attempts until resetReconnectionAttempt is called, and can be cut short
 * from another thread through setAbortWaitForConnection. Interface and carrier come from the
 * active network's legacy type info. Route switching is delegated to DefaultRouteManager, and
 * requestMobileConnection keeps at most one cellular request registered until
 * releaseMobileConnection.
 */
package br.com.calnolio.sdk.android.infrastructure.connectivity

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.SystemClock
import android.telephony.TelephonyManager
import br.com.calnolio.sdk.android.commons.analytics.transport.NetworkInterfaceEnum
import br.com.calnolio.sdk.android.infrastructure.helpers.DefaultRouteManager
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Network state for the transport: whether a network is up, which interface carries it, and the
 * waiting for, and switching between, interfaces.
 */
class Connectivity(private val context: Context) {
    /**
     * Fetched from the context on every access rather than cached.
     */
    private val connectivityManager: ConnectivityManager
        get() = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val defaultRouteManager = DefaultRouteManager(context)
    /**
     * Checked on every poll pass, so setting it from another thread ends a wait at its next check;
     * it stays set until cleared.
     */
    private val abortWaitForConnection = AtomicBoolean(false)
    private var reconnectionAttempt = 0
    private var mobileCallback: ConnectivityManager.NetworkCallback? = null

    fun isConnected(): Boolean = connectivityManager.activeNetworkInfo?.isConnected == true

    /** The active interface and, on mobile, its carrier. */
    fun getCurrentNetworkItf(): Pair<NetworkInterfaceEnum?, String?> {
        // No active network gives (null, null).
        val info = connectivityManager.activeNetworkInfo ?: return Pair(null, null)
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI -> Pair(NetworkInterfaceEnum.INTERFACE_WIFI, null)
            ConnectivityManager.TYPE_ETHERNET -> Pair(NetworkInterfaceEnum.INTERFACE_ETH, null)
            ConnectivityManager.TYPE_BLUETOOTH -> Pair(NetworkInterfaceEnum.INTERFACE_BT, null)
            ConnectivityManager.TYPE_MOBILE -> Pair(
                when (info.subtype) {
                    // Any mobile subtype not listed, including an unknown one, counts as 3G.
                    TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
                    TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT -> NetworkInterfaceEnum.INTERFACE_2G
                    TelephonyManager.NETWORK_TYPE_LTE -> NetworkInterfaceEnum.INTERFACE_4G
                    TelephonyManager.NETWORK_TYPE_NR -> NetworkInterfaceEnum.INTERFACE_5G
                    else -> NetworkInterfaceEnum.INTERFACE_3G
                },
                (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperatorName
            )
            else -> Pair(null, null)
        }
    }

    /**
     * Waits up to MAX_WAIT_MILLIS for a network, polling, unless the wait is aborted. Each call
     * counts one reconnection attempt; past MAX_RECONNECTION_ATTEMPTS it no longer waits.
     */
    fun handleNetworkConnection(): Boolean {
        if (isConnected()) return true
        // The counter is incremented before the check, so calls one to three wait and the fourth
        // returns false at once, until resetReconnectionAttempt is called; a call made while
        // connected never counts.
        if (++reconnectionAttempt > MAX_RECONNECTION_ATTEMPTS) return false
        // elapsedRealtime is monotonic, so wall-clock changes neither stretch nor cut the 5000 ms
        // window of about 25 polls.
        val deadline = SystemClock.elapsedRealtime() + MAX_WAIT_MILLIS
        // If abort is already set, the loop is skipped, yet the attempt has still been counted.
        while (!abortWaitForConnection.get() && SystemClock.elapsedRealtime() < deadline) {
            if (isConnected()) return true
            SystemClock.sleep(POLL_MILLIS)
        }
        return isConnected()
    }

    /**
     * Only the success flag of DefaultRouteManager's pair is passed on.
     */
    fun changeDefaultNetwork(): Boolean = defaultRouteManager.changeDefaultNetwork().first

    fun resetDefaultNetwork() {
        defaultRouteManager.resetDefaultNetwork()
    }

    fun resetReconnectionAttempt() {
        reconnectionAttempt = 0
    }

    fun setAbortWaitForConnection(abort: Boolean) {
        abortWaitForConnection.set(abort)
    }

    /** Asks the system to keep a mobile data network up, so it can serve as a fallback route. */
    fun requestMobileConnection() {
        // While a callback is registered, repeat calls do nothing.
        if (mobileCallback != null) return
        val callback = object : ConnectivityManager.NetworkCallback() {}
        try {
            connectivityManager.requestNetwork(
                NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(), callback
            )
            // Set only after requestNetwork succeeds, so a SecurityException leaves it null and a
            // later call tries again.
            mobileCallback = callback
        } catch (e: SecurityException) {
            // without CHANGE_NETWORK_STATE the mobile network is not requested
        }
    }

    fun releaseMobileConnection() {
        mobileCallback?.let { connectivityManager.unregisterNetworkCallback(it) }
        mobileCallback = null
    }

    companion object {
        private const val MAX_RECONNECTION_ATTEMPTS = 3
        private const val MAX_WAIT_MILLIS = 5000L
        private const val POLL_MILLIS = 200L
    }
}
