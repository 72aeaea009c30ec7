/*
 * Wraps a DeviceProvider so that each device it hands out comes back wrapped in its tracing
 * counterpart, which extends logging from the provider to the objects it creates. Every getter
 * logs its arguments, delegates to the original, wraps the result and then logs the wrapper.
 * Return types are narrowed to the logger classes, so callers holding a DeviceProviderLogger can
 * reach each wrapper's original field without casts.
 */
package br.com.calnolio.selvetix.hal.compiler.log.generated

import br.com.calnolio.selvetix.hal.api.bc.PinpadCallbacks
import br.com.calnolio.selvetix.hal.api.provider.DeviceProvider
import br.com.calnolio.selvetix.pal.hal.adapter.pinpad.PinpadLogger
import br.com.calnolio.selvetix.pal.hal.adapter.pinpad.PinpadLogger.PinpadCallbacksLogger
import org.slf4j.Logger
import org.slf4j.LoggerFactory

public class DeviceProviderLogger(
  public val original: DeviceProvider,
) : DeviceProvider() {
  /**
   * The logger name is a bare string, so logging must be configured for "DeviceProviderLogger" to
   * see these traces.
   */
  private val logger: Logger = LoggerFactory.getLogger("DeviceProviderLogger")

  override fun getPinpad(
    properties: Map<String, Any>,
    runtimeProperties: MutableMap<String, Any>,
    callbacks: PinpadCallbacks,
  ): PinpadLogger {
    // The entry trace shows the caller's callbacks before they are wrapped.
    logger.trace("{}({})", "getPinpad",
        mapOf("properties" to properties, "runtimeProperties" to runtimeProperties, "callbacks" to callbacks))
    // Wrapping happens in both directions: the callbacks given to the original are wrapped so the
    // events it reports are traced, and the returned pinpad is wrapped so calls into it are
    // traced. runtimeProperties is forwarded as the same mutable map, so any changes the original
    // makes reach the caller.
    val r = PinpadLogger(original.getPinpad(properties, runtimeProperties, PinpadCallbacksLogger(callbacks)))
    logger.trace("{} = {}", "getPinpad", r)
    return r
  }

  override fun getInstaller(properties: Map<String, Any>): InstallerLogger {
    logger.trace("{}({})", "getInstaller", mapOf("properties" to properties))
    val r = InstallerLogger(original.getInstaller(properties))
    logger.trace("{} = {}", "getInstaller", r)
    return r
  }

  override fun getNetwork(properties: Map<String, Any>): NetworkLogger {
    logger.trace("{}({})", "getNetwork", mapOf("properties" to properties))
    val r = NetworkLogger(original.getNetwork(properties))
    logger.trace("{} = {}", "getNetwork", r)
    return r
  }

  override fun getPrinter(properties: Map<String, Any>): PrinterLogger {
    logger.trace("{}({})", "getPrinter", mapOf("properties" to properties))
    val r = PrinterLogger(original.getPrinter(properties))
    logger.trace("{} = {}", "getPrinter", r)
    return r
  }

  override fun getSettings(properties: Map<String, Any>): SettingsLogger {
    logger.trace("{}({})", "getSettings", mapOf("properties" to properties))
    val r = SettingsLogger(original.getSettings(properties))
    logger.trace("{} = {}", "getSettings", r)
    return r
  }

  override fun getBattery(properties: Map<String, Any>): BatteryInfoLogger {
    logger.trace("{}({})", "getBattery", mapOf("properties" to properties))
    // Each call builds a new wrapper, so calling a getter twice yields two distinct wrappers even
    // if the original returns the same device both times.
    val r = BatteryInfoLogger(original.getBattery(properties))
    logger.trace("{} = {}", "getBattery", r)
    return r
  }

  override fun getMifare(properties: Map<String, Any>): MifareLogger {
    logger.trace("{}({})", "getMifare", mapOf("properties" to properties))
    val r = MifareLogger(original.getMifare(properties))
    logger.trace("{} = {}", "getMifare", r)
    return r
  }
}
