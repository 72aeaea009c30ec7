/*
 * Wraps a BatteryInfo so that every battery read and the model setter are traced at TRACE level.
 * Each override logs the call, forwards it to the wrapped object, logs what that object returned
 * and then returns it. The base class is built from the wrapped object's properties.
 */
package br.com.calnolio.selvetix.hal.compiler.log.generated

import br.com.calnolio.selvetix.hal.api.settings.BatteryInfo
import org.slf4j.Logger
import org.slf4j.LoggerFactory

public class BatteryInfoLogger(
  public val original: BatteryInfo,
) : BatteryInfo(original.properties) {
  /**
   * The logger is named by a bare string rather than the package-qualified class name, so log
   * configuration must target "BatteryInfoLogger" to turn these traces on.
   */
  private val logger: Logger = LoggerFactory.getLogger("BatteryInfoLogger")

  override fun getBatteryLevel(): Int {
    logger.trace("{}()", "getBatteryLevel")
    // If the wrapped call throws, the result trace is skipped and the exception reaches the caller
    // unchanged.
    val r = original.getBatteryLevel()
    logger.trace("{} = {}", "getBatteryLevel", r)
    return r
  }

  override fun getBatteryVoltage(): Long {
    logger.trace("{}()", "getBatteryVoltage")
    val r = original.getBatteryVoltage()
    logger.trace("{} = {}", "getBatteryVoltage", r)
    return r
  }

  override fun getBatteryStatus(): Int {
    logger.trace("{}()", "getBatteryStatus")
    val r = original.getBatteryStatus()
    logger.trace("{} = {}", "getBatteryStatus", r)
    return r
  }

  override fun getBatteryTemperature(): Double {
    logger.trace("{}()", "getBatteryTemperature")
    val r = original.getBatteryTemperature()
    logger.trace("{} = {}", "getBatteryTemperature", r)
    return r
  }

  override fun getBatteryHeath(): Int {
    logger.trace("{}()", "getBatteryHeath")
    val r = original.getBatteryHeath()
    logger.trace("{} = {}", "getBatteryHeath", r)
    return r
  }

  override fun getBatteryPlugged(): Int {
    logger.trace("{}()", "getBatteryPlugged")
    val r = original.getBatteryPlugged()
    logger.trace("{} = {}", "getBatteryPlugged", r)
    return r
  }

  override fun setBatteryModel(model: String): String {
    // The argument is logged as a name-to-value map, such as {model=X}, before delegating; the
    // returned string is passed back as is.
    logger.trace("{}({})", "setBatteryModel", mapOf("model" to model))
    val r = original.setBatteryModel(model)
    logger.trace("{} = {}", "setBatteryModel", r)
    return r
  }
}
