package br.com.calnolio.selvetix.hal.api.network

import android.content.Context
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import java.net.InetSocketAddress
import org.slf4j.LoggerFactory

/**
 * Abstract base class providing network management capabilities for the Stone POS SDK.
 *
 * This class serves as the foundation for network operations within the Stone POS SDK,
 * providing functionality for managing mobile networks, WiFi connections, APN configuration,
 * proxy settings, and network statistics.
 *
 * ## Supported Operations
 * - **Mobile Network Control**: Enable/disable mobile data
 * - **WiFi Management**: Connect to WiFi networks, enable/disable WiFi
 * - **APN Configuration**: Configure Access Point Names for mobile connectivity
 * - **Proxy Settings**: Configure global HTTP proxy settings
 * - **Network Statistics**: Gather per-application network usage data
 *
 * ## Platform Compatibility
 * Network operations may have varying support across Android versions:
 * - WiFi connection is only available on Android API < 29
 * - Deleting configured networks is only available on Android API <= 29
 * - Methods return false for unsupported operations
 *
 * ## Constructor Parameters
 * @param properties Map containing implementation-specific configuration properties
 *
 * @see ApnInfo
 * @see NetworkInfo
 * @see AppNetworkStats
 * @see AppDataUsage
 */
abstract class Network(val properties: Map<String, Any>) {
    /**
     * Enables the mobile network connection.
     *
     * This method is a convenience wrapper around enableMobileNetwork(true).
     *
     * @return `true` if the mobile network was successfully enabled, `false` otherwise
     *
     * @see disableMobileNetwork
     * @see enableMobileNetwork
     */
    fun enableMobileNetwork(): Boolean = enableMobileNetwork(true)

    /**
     * Disables the mobile network connection.
     *
     * This method is a convenience wrapper around enableMobileNetwork(false).
     *
     * @return `true` if the mobile network was successfully disabled, `false` otherwise
     *
     * @see enableMobileNetwork
     * @see enableMobileNetwork
     */
    fun disableMobileNetwork() : Boolean = enableMobileNetwork(false)

    /**
     * Changes the WiFi network connection state.
     *
     * @param isEnabled Whether WiFi should be enabled (true) or disabled (false)
     * @return `true` if the WiFi network state was successfully changed, `false` otherwise
     *
     * @see enableWifiNetwork
     * @see enableMobileNetwork
     */
    open fun changeWifiNetwork(isEnabled: Boolean): Boolean {
        logger.trace("changeWifiNetwork(isEnabled = {})", isEnabled)

        // The cast throws if KEY_CONTEXT is absent or is not a Context. properties must therefore
        // always carry it for this method and the other WiFi methods to work.
        val context = this.properties["KEY_CONTEXT"] as Context
        val wifiManager =
            context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

        val result = try {
            // The value is read back right after setting it rather than trusting the setter. On
            // recent Android versions the setter can be refused without throwing, so the read
            // state is what gets reported.
            wifiManager.isWifiEnabled = isEnabled
            wifiManager.isWifiEnabled
        } catch (ex: Exception) {
            logger.error("Error setting wifi state ", ex)
            // On failure the code tries to leave WiFi off and returns whatever state is read
            // afterwards. If this fallback setter throws too, that exception escapes the method.
            wifiManager.isWifiEnabled = false
            wifiManager.isWifiEnabled
        }

        logger.trace("changeWifiNetwork = {}", result)
        return result
    }

    /**
     * Enables the WiFi network connection.
     *
     * This method is a convenience wrapper around changeWifiNetwork(true).
     *
     * @return `true` if the WiFi network was successfully enabled, `false` otherwise
     *
     * @see disableWifiNetwork
     * @see changeWifiNetwork
     * @see enableMobileNetwork
     * @see disableWifiNetwork
     */
    fun enableWifiNetwork(): Boolean {
        return changeWifiNetwork(true)
    }

    /**
     * Disables the WiFi network connection.
     *
     * This method is a convenience wrapper around changeWifiNetwork(false).
     *
     * @return `true` if the WiFi network was successfully disabled, `false` otherwise
     *
     * @see enableWifiNetwork
     * @see changeWifiNetwork
     * @see enableMobileNetwork
     * @see disableMobileNetwork
     */
    fun disableWifiNetwork(): Boolean {
        return changeWifiNetwork(false)
    }

    /**
     * Configures the Access Point Name (APN) settings.
     *
     * @param apnInfo The APN configuration information to apply
     * @return `true` if the APN was successfully configured, `false` otherwise
     *
     * @see ApnInfo
     */
    abstract fun configureApn(apnInfo: ApnInfo): Boolean

    /**
     * Connects to a WiFi network using the specified SSID and password.
     *
     * Always returns `false` on Android API 29 and above.
     *
     * @param ssid The SSID (network name) of the WiFi network to connect to
     * @param password The password for the WiFi network
     * @return `true` if the connection process was initiated successfully, `false` otherwise
     *
     * @see changeWifiNetwork
     * @see enableWifiNetwork
     * @see disableWifiNetwork
     * @see enableMobileNetwork
     * @see disableMobileNetwork
     */
    open fun connectToWifiNetwork(ssid: String, password: String): Boolean {
        logger.trace("connectToWifiNetwork(ssid = {})", ssid)

        var result = false

        // Only API levels below 29 (Q) take this path. From Q on, configuring networks this way is
        // not allowed for ordinary apps, so the method returns false without touching WiFi.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val context = this.properties["KEY_CONTEXT"] as Context
            val wifiManager =
                context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

            if (!wifiManager.isWifiEnabled) {
                // WiFi is switched on first, because adding or enabling a network generally needs
                // the radio on.
                wifiManager.isWifiEnabled = true
            }

            val config = WifiConfiguration()
            // WifiConfiguration expects a text SSID and PSK wrapped in double quotes. For example,
            // ssid MyNet becomes "MyNet" including the quotes.
            config.SSID = "\"" + ssid + "\""
            config.preSharedKey = "\"" + password + "\""

            // addNetwork returns -1 on failure. That -1 is still passed to enableNetwork, which
            // then reports false.
            val networkId = wifiManager.addNetwork(config)
            // Passing true asks Android to disable every other configured network, so the device
            // attempts only this one.
            result = wifiManager.enableNetwork(networkId, true)
        }

        logger.trace("connectToWifiNetwork = {}", result)

        return result
    }

    /**
     * Enables or disables the mobile network connection.
     *
     * @param isEnabled Whether the mobile network should be enabled (true) or disabled (false)
     * @return `true` if the operation was successful, `false` otherwise
     *
     * @see enableMobileNetwork
     * @see disableMobileNetwork
     * @see enableWifiNetwork
     * @see disableWifiNetwork
     * @see connectToWifiNetwork
     */
    abstract fun enableMobileNetwork(isEnabled: Boolean): Boolean

    /**
     * Gets current network information.
     *
     * @return An object containing current network configuration and status information
     *
     * @see NetworkInfo
     */
    open fun getNetworkInfo(): NetworkInfo {
        val context = this.properties["KEY_CONTEXT"] as Context
        val networkInfoManager = NetworkInfoManager(context)
        return networkInfoManager.getNetworkInfo()
    }

    /**
     * Removes an Access Point Name (APN) configuration.
     *
     * The base implementation does nothing and returns `false`.
     *
     * @param apn The name/identifier of the APN to remove
     * @return `true` if the APN was successfully removed, `false` otherwise
     *
     * @see configureApn
     * @see ApnInfo
     */
    open fun removeApn(apn: String): Boolean = false

    /**
     * Deletes all configured WiFi networks from the device.
     *
     * @return `true` if all networks were successfully deleted, `false` otherwise
     *
     * @see connectToWifiNetwork
     * @see changeWifiNetwork
     * @see enableWifiNetwork
     * @see disableWifiNetwork
     * @see enableMobileNetwork
     * @see disableMobileNetwork
     */
    open fun deleteAllConfiguredNetworks(): Boolean {
        logger.trace("deleteAllConfiguredNetworks()")
        val listOfDeletionResult = mutableListOf<Boolean>()

        val context = this.properties["KEY_CONTEXT"] as Context
        val wifiManager =
            context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

        // This bound is Q inclusive, unlike the strict Q bound in connectToWifiNetwork. Above Q
        // the method logs and returns false straight away.
        val result: Boolean = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            // configuredNetworks can be null, for example when access is denied. In that case
            // nothing runs, the list stays empty, and the method reports true.
            wifiManager.configuredNetworks?.forEach { networkInfo ->
                logger.trace("deleting network: {}", networkInfo)
                val deletionResult = wifiManager.removeNetwork(networkInfo.networkId)
                listOfDeletionResult.add(deletionResult)

                // The configuration is saved after each removal, not once at the end. Deletions
                // that succeeded stay persisted even if a later one fails.
                wifiManager.saveConfiguration()
            }

            if (listOfDeletionResult.isNotEmpty()) {
                // The result is true only if every removal succeeded. For example, results [true,
                // false, true] give false.
                !listOfDeletionResult.any { result: Boolean -> !result }
            } else {
                true
            }
        } else {
            logger.error("The method doesn't supports Android ${Build.VERSION.SDK_INT} version.")
            return false
        }

        logger.trace("deleteAllConfiguredNetworks = {}", result)
        return result
    }

    /**
     * Configures a global HTTP proxy for the device.
     *
     * The base implementation does nothing and returns `false`.
     *
     * @param proxy The InetSocketAddress containing the proxy host and port
     * @return `true` if the proxy was successfully configured, `false` otherwise
     *
     * @see InetSocketAddress
     */
    open fun configureGlobalProxy(proxy: InetSocketAddress): Boolean = false

    /**
     * Retrieves network statistics for all applications on the device.
     *
     * The base implementation returns an empty list.
     *
     * @return A list of network usage statistics for each application
     *
     * @see AppNetworkStats
     */
    protected open fun getAppsNetworkStats(): List<AppNetworkStats> {
        return emptyList()
    }

    /**
     * Gets data usage information for all applications.
     *
     * Transforms each entry returned by [getAppsNetworkStats] into an [AppDataUsage].
     *
     * @return A list of data usage information for each application
     *
     * @see AppDataUsage
     * @see AppNetworkStats
     */
    open fun getAppDataUsageList(): List<AppDataUsage> {
        val appsNetworkStats = this.getAppsNetworkStats()

        // Every entry is mapped one to one. An empty stats list, as the base returns, yields an
        // empty usage list, which leaves the uninstall bundle with its default values.
        return appsNetworkStats.map {  AppDataUsage.transformFrom(it) }.toList()
    }

    companion object {
        private val logger = LoggerFactory.getLogger("Network")
    }
}
