/*
 * Binds the whole process to a connected network whose type differs from the active one, and later
 * undoes that binding. changeDefaultNetwork binds to the first network that qualifies and records
 * the change in interfaceChanged. resetDefaultNetwork unbinds only while that flag is set, then
 * clears it. A reset without an earlier successful change returns false and leaves the binding
 * alone. Any error from the system service is logged and reported as failure.
 */
package br.com.calnolio.sdk.android.infrastructure.helpers

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import org.slf4j.LoggerFactory

/**
 * A manager for changing and resetting the default network interface.
 *
 * This class is responsible for binding the process to a connected network interface
 * of a different type than the active one, and for resetting the default network
 * interface to its original state.
 *
 * Requires [android.Manifest.permission.ACCESS_NETWORK_STATE]
 */
class DefaultRouteManager(private val context: Context) {
    private val logger = LoggerFactory.getLogger("DefaultRouteManager")

    /**
     * Set only after a successful bind and cleared only after a successful unbind, so it is the
     * sole gate for resetDefaultNetwork.
     */
    private var interfaceChanged = false

    /**
     * Returns true with the info of the network now in use, or false with null if nothing could be
     * bound. For example, with Wi‑Fi active and mobile also connected, the mobile network is
     * bound.
     */
    fun changeDefaultNetwork(): Pair<Boolean, NetworkInfo?> {
        try {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            // Networks are checked in the order allNetworks gives them, and the return inside the
            // loop makes the first match win.
            connectivityManager.allNetworks?.forEach { network ->

                val ni = connectivityManager.getNetworkInfo(network)

                if (ni != null) {
                    logger.debug("Interface: ${ni.typeName} | Detailed State: ${ni.detailedState} | isConnected: ${ni.isConnected}")
                    if (ni.isConnected) {

                        val activeNetwork = connectivityManager.activeNetworkInfo
                        // When no network is active, any connected network qualifies.
                        if (activeNetwork == null || ni.type != activeNetwork.type) {
                            // A refused bind does not stop the search, so the next connected
                            // network of another type is tried.
                            if (connectivityManager.bindProcessToNetwork(network)) {
                                logger.trace("Successfully bind to interface")
                                logger.debug("Using bindProcessToNetwork")
                                logger.debug("Default interface changed to ${ni.typeName}")

                                interfaceChanged = true

                                return Pair(true, ni)

                            }
                        }
                    }
                }
            }
        } catch (ex: Throwable) {
            // Any Throwable, including a failed cast of the system service, falls through to the
            // false result.
            logger.debug("Error changing default network: ${ex.message}")
        }
        return Pair(false, null)
    }

    fun resetDefaultNetwork(): Boolean {
        logger.debug("Calling resetDefaultNetwork()")
        try {

            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            // With nothing recorded to undo, the result is false even if the process is already
            // unbound.
            if (interfaceChanged) {
                logger.debug("Active network == ${connectivityManager.activeNetworkInfo?.type}")
                // Passing null clears the process binding, so traffic follows the system default
                // again.
                if (connectivityManager.bindProcessToNetwork(null)) {
                    logger.debug("Process Default Network == null")
                    logger.trace("Successfully Default interface")
                    logger.debug("Using bindProcessToNetwork")

                    // Clearing the flag makes a second reset in a row return false.
                    interfaceChanged = false
                    return true

                }
            }

        } catch (ex: Throwable) {
            logger.debug("Error resetting default network: ${ex.message}")
        }
        return false
    }
}
