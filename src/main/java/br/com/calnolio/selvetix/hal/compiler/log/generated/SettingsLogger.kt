/*
 * Wraps a Settings object so that each overridden call is written to the SettingsLogger trace log
 * twice: on entry, with its arguments keyed by parameter name, and on return, with its result. The
 * call itself goes to the wrapped instance with the same arguments. Return values come back
 * unchanged, including a null Intent and the DeviceInfoBuilder object itself. Methods with no
 * result log kotlin.Unit on return. An exception from the wrapped call skips the return line and
 * reaches the caller as is.
 */
package br.com.calnolio.selvetix.hal.compiler.log.generated

import android.content.Intent

import br.com.calnolio.selvetix.hal.api.settings.CustomButtonAction
import br.com.calnolio.selvetix.hal.api.settings.DeviceInfoBuilder
import br.com.calnolio.selvetix.hal.api.settings.Settings
import br.com.calnolio.selvetix.hal.api.settings.TimeData

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Calls are logged only when made through this wrapper, not on original. The base class is built
 * from the wrapped instance's properties.
 */
class SettingsLogger(val original: Settings) : Settings(original.properties) {
    private val logger: Logger = LoggerFactory.getLogger("SettingsLogger")

    /**
     * The caller gets original's builder object itself, not a copy. The trace line only shows its
     * toString at the moment of the call.
     */
    override fun getDeviceInfoBuilder(): DeviceInfoBuilder {
        logger.trace("{}()", "getDeviceInfoBuilder")
		val result = original.getDeviceInfoBuilder()
        logger.trace("{} = {}", "getDeviceInfoBuilder", result)
        return result
    }

	override fun enableStatusBar(isEnabled: Boolean): Boolean {
        logger.trace("{}({})", "enableStatusBar", mapOf(
			"isEnabled" to isEnabled
		))
		val result = original.enableStatusBar(isEnabled)
        logger.trace("{} = {}", "enableStatusBar", result)
        return result
    }

	/**
	 * A null result is returned as null and logged as null.
	 */
	override fun intentToSelfTestApp(): Intent? {
        logger.trace("{}()", "intentToSelfTestApp")
		val result = original.intentToSelfTestApp()
        logger.trace("{} = {}", "intentToSelfTestApp", result)
        return result
    }

	override fun setSelfExamTime(hour: Int, minute: Int, second: Int) {
        // The map keeps insertion order, so setSelfExamTime(2, 30, 0) logs
        // setSelfExamTime({hour=2, minute=30, second=0}). No range check happens here; the values
        // pass through as given.
        logger.trace("{}({})", "setSelfExamTime", mapOf(
			"hour" to hour,
			"minute" to minute,
			"second" to second
		))
		original.setSelfExamTime(hour, minute, second)
        logger.trace("{} = {}", "setSelfExamTime", kotlin.Unit)
    }

	override fun getSelfExamTime(): TimeData {
        logger.trace("{}()", "getSelfExamTime")
		val result = original.getSelfExamTime()
        logger.trace("{} = {}", "getSelfExamTime", result)
        return result
    }

	/**
	 * The package name is logged in full, and the Int status from original is returned without
	 * interpretation.
	 */
	override fun surpassPermissionsRequest(appPackage: String): Int {
        logger.trace("{}({})", "surpassPermissionsRequest", mapOf(
			"appPackage" to appPackage
		))
		val result = original.surpassPermissionsRequest(appPackage)
        logger.trace("{} = {}", "surpassPermissionsRequest", result)
        return result
    }

	override fun addToWhiteList(appPackage: String): Int {
        logger.trace("{}({})", "addToWhiteList", mapOf(
			"appPackage" to appPackage
		))
		val result = original.addToWhiteList(appPackage)
        logger.trace("{} = {}", "addToWhiteList", result)
        return result
    }

	/**
	 * For example, toggleKeyCodeMenu(true) logs toggleKeyCodeMenu({enable=true}) and then
	 * toggleKeyCodeMenu = false when original reports false.
	 */
	override fun toggleKeyCodeMenu(enable: Boolean): Boolean {
        logger.trace("{}({})", "toggleKeyCodeMenu", mapOf(
			"enable" to enable
		))
		val result = original.toggleKeyCodeMenu(enable)
        logger.trace("{} = {}", "toggleKeyCodeMenu", result)
        return result
    }

	override fun toggleWakeupMode(enable: Boolean): Boolean {
        logger.trace("{}({})", "toggleWakeupMode", mapOf(
			"enable" to enable
		))
		val result = original.toggleWakeupMode(enable)
        logger.trace("{} = {}", "toggleWakeupMode", result)
        return result
    }

	override fun toggleButtonsLight(enable: Boolean): Boolean {
        logger.trace("{}({})", "toggleButtonsLight", mapOf(
			"enable" to enable
		))
		val result = original.toggleButtonsLight(enable)
        logger.trace("{} = {}", "toggleButtonsLight", result)
        return result
    }

	override fun setCustomButton(action: CustomButtonAction): Boolean {
        logger.trace("{}({})", "setCustomButton", mapOf(
			"action" to action
		))
		val result = original.setCustomButton(action)
        logger.trace("{} = {}", "setCustomButton", result)
        return result
    }

	/**
	 * Both setCustomButton overloads log under the same name, so the map key, action or
	 * packageName, shows which overload ran.
	 */
	override fun setCustomButton(packageName: String): Boolean {
        logger.trace("{}({})", "setCustomButton", mapOf(
			"packageName" to packageName
		))
		val result = original.setCustomButton(packageName)
        logger.trace("{} = {}", "setCustomButton", result)
        return result
    }

	override fun disableSystemLauncher(): Boolean {
        logger.trace("{}()", "disableSystemLauncher")
		val result = original.disableSystemLauncher()
        logger.trace("{} = {}", "disableSystemLauncher", result)
        return result
    }

	/**
	 * The time is logged as the raw Long passed in, with no unit conversion or formatting.
	 */
	override fun setSystemTime(time: Long): Boolean {
        logger.trace("{}({})", "setSystemTime", mapOf(
			"time" to time
		))
		val result = original.setSystemTime(time)
        logger.trace("{} = {}", "setSystemTime", result)
        return result
    }

	/**
	 * The TimeZone object is logged through its own toString, and the same object is forwarded.
	 */
	override fun setTimeZone(timeZone: java.util.TimeZone): Boolean {
        logger.trace("{}({})", "setTimeZone", mapOf(
			"timeZone" to timeZone
		))
		val result = original.setTimeZone(timeZone)
        logger.trace("{} = {}", "setTimeZone", result)
        return result
    }

	override fun getTimeZone(): java.util.TimeZone {
        logger.trace("{}()", "getTimeZone")
		val result = original.getTimeZone()
        logger.trace("{} = {}", "getTimeZone", result)
        return result
    }

	override fun toggleAutomaticTime(enable: Boolean): Int {
        logger.trace("{}({})", "toggleAutomaticTime", mapOf(
			"enable" to enable
		))
		val result = original.toggleAutomaticTime(enable)
        logger.trace("{} = {}", "toggleAutomaticTime", result)
        return result
    }

	/**
	 * reboot has no result, so its return line reads reboot = kotlin.Unit and appears only if
	 * original.reboot() returns normally.
	 */
	override fun reboot() {
        logger.trace("{}()", "reboot")
		original.reboot()
        logger.trace("{} = {}", "reboot", kotlin.Unit)
    }

	override fun toggleHomeKeyFunction(enable: Boolean): Int {
        logger.trace("{}({})", "toggleHomeKeyFunction", mapOf(
			"enable" to enable
		))
		val result = original.toggleHomeKeyFunction(enable)
        logger.trace("{} = {}", "toggleHomeKeyFunction", result)
        return result
    }

	/**
	 * As with the other toggles that return Int, the status code comes straight from original.
	 */
	override fun toggleNativeFotaUpdate(enable: Boolean): Int {
        logger.trace("{}({})", "toggleNativeFotaUpdate", mapOf(
			"enable" to enable
		))
		val result = original.toggleNativeFotaUpdate(enable)
        logger.trace("{} = {}", "toggleNativeFotaUpdate", result)
        return result
    }

	override fun setBootAnimation(filePath: String): Int {
        logger.trace("{}({})", "setBootAnimation", mapOf(
			"filePath" to filePath
		))
		val result = original.setBootAnimation(filePath)
        logger.trace("{} = {}", "setBootAnimation", result)
        return result
    }

	/**
	 * The timeout is forwarded and logged unchanged; nothing here converts or limits it.
	 */
	override fun setScreenOffTimeout(timeInMilliseconds: Long): Boolean {
        logger.trace("{}({})", "setScreenOffTimeout", mapOf(
			"timeInMilliseconds" to timeInMilliseconds
		))
		val result = original.setScreenOffTimeout(timeInMilliseconds)
        logger.trace("{} = {}", "setScreenOffTimeout", result)
        return result
    }

	/**
	 * batteryMode is a bare Int. It is forwarded and logged as is, and its meaning lies with
	 * original.
	 */
	override fun setBatteryWorkMode(batteryMode: Int): Int {
        logger.trace("{}({})", "setBatteryWorkMode", mapOf(
			"batteryMode" to batteryMode
		))
		val result = original.setBatteryWorkMode(batteryMode)
        logger.trace("{} = {}", "setBatteryWorkMode", result)
        return result
    }

	override fun getBatteryWorkMode(): Int {
        logger.trace("{}()", "getBatteryWorkMode")
		val result = original.getBatteryWorkMode()
        logger.trace("{} = {}", "getBatteryWorkMode", result)
        return result
    }

}
