/*
 * Wraps a Network so that each overridden call is written to the trace log, forwarded unchanged to
 * the wrapped instance, and its result handed back as is. Each override logs the method name with
 * its arguments, calls the same method on original with the same arguments, then logs the returned
 * value. If the wrapped call throws, the exception reaches the caller directly and the result line
 * is never written.
 */
package br.com.calnolio.selvetix.hal.compiler.log.generated

import br.com.calnolio.selvetix.hal.api.network.ApnInfo
import br.com.calnolio.selvetix.hal.api.network.AppDataUsage
import br.com.calnolio.selvetix.hal.api.network.Network
import br.com.calnolio.selvetix.hal.api.network.NetworkInfo

import java.net.InetSocketAddress

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * The base class receives the wrapped instance's properties. Only the methods overridden here
 * reach original, so anything else inherited from Network runs on this wrapper, and calls made
 * directly on original are not logged.
 */
class NetworkLogger(val original: Network) : Network(original.properties) {
    /**
     * Output appears only when trace is enabled for the logger named NetworkLogger.
     */
    private val logger: Logger = LoggerFactory.getLogger("NetworkLogger")

    override fun configureApn(apnInfo: ApnInfo): Boolean {
        // The arguments are put into a map, which prints as {name=value} in insertion order, so
        // each argument shows up under its parameter name.
        logger.trace("{}({})", "configureApn", mapOf(
			"apnInfo" to apnInfo
		))
		val result = original.configureApn(apnInfo)
        logger.trace("{} = {}", "configureApn", result)
        return result
    }

	override fun removeApn(apn: String): Boolean {
        logger.trace("{}({})", "removeApn", mapOf(
			"apn" to apn
		))
		val result = original.removeApn(apn)
        logger.trace("{} = {}", "removeApn", result)
        return result
    }

	override fun enableMobileNetwork(isEnabled: Boolean): Boolean {
        // Example: enableMobileNetwork(false) writes enableMobileNetwork({isEnabled=false}), and
        // then enableMobileNetwork = true if the wrapped call returns true.
        logger.trace("{}({})", "enableMobileNetwork", mapOf(
			"isEnabled" to isEnabled
		))
		val result = original.enableMobileNetwork(isEnabled)
        logger.trace("{} = {}", "enableMobileNetwork", result)
        return result
    }

	override fun changeWifiNetwork(isEnabled: Boolean): Boolean {
        logger.trace("{}({})", "changeWifiNetwork", mapOf(
			"isEnabled" to isEnabled
		))
		val result = original.changeWifiNetwork(isEnabled)
        logger.trace("{} = {}", "changeWifiNetwork", result)
        return result
    }

	/**
	 * The mask applies only to the log line; the real password is still passed to original below.
	 */
	override fun connectToWifiNetwork(ssid: String, password: String): Boolean {
        // The password is masked so it never reaches the log
        logger.trace("{}({})", "connectToWifiNetwork", mapOf(
			"ssid" to ssid,
			"password" to "****"
		))
		val result = original.connectToWifiNetwork(ssid, password)
        logger.trace("{} = {}", "connectToWifiNetwork", result)
        return result
    }

	override fun configureGlobalProxy(proxy: InetSocketAddress): Boolean {
        logger.trace("{}({})", "configureGlobalProxy", mapOf(
			"proxy" to proxy
		))
		val result = original.configureGlobalProxy(proxy)
        logger.trace("{} = {}", "configureGlobalProxy", result)
        return result
    }

	override fun getNetworkInfo(): NetworkInfo {
        logger.trace("{}()", "getNetworkInfo")
		val result = original.getNetworkInfo()
        logger.trace("{} = {}", "getNetworkInfo", result)
        return result
    }

	override fun deleteAllConfiguredNetworks(): Boolean {
        logger.trace("{}()", "deleteAllConfiguredNetworks")
		val result = original.deleteAllConfiguredNetworks()
        logger.trace("{} = {}", "deleteAllConfiguredNetworks", result)
        return result
    }

	override fun getAppDataUsageList(): List<AppDataUsage> {
        logger.trace("{}()", "getAppDataUsageList")
		val result = original.getAppDataUsageList()
        logger.trace("{} = {}", "getAppDataUsageList", result)
        return result
    }

}
