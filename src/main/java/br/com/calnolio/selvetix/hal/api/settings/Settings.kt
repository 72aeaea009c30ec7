package br.com.calnolio.selvetix.hal.api.settings

import android.content.Context
import android.content.Intent
import android.os.PowerManager

import br.com.calnolio.selvetix.hal.api.ApiTemplate

import java.util.TimeZone

import org.slf4j.LoggerFactory

/**
 * CAUTION: Changing names of methods might break applications
 *
 * System settings portion of the API. Here users should find
 * two different things:
 *
 * 1 - Methods for retrieve useful information for the application, such as device serial etc
 * 2 - Methods to change device settings, which depending on the model might be blocked
 */
abstract class Settings(val properties: Map<String, Any>): ApiTemplate() {
    /**
     * @return useful information that is provided in the DeviceInfo class
     */
    abstract fun getDeviceInfoBuilder(): DeviceInfoBuilder
    /**
     * @return all hardware info about this device
     */
    fun retrieveDeviceInfo(): DeviceInfo = getDeviceInfoBuilder().build()
    /**
     * @param isEnabled enable or disable the execution of the statusBar
     */
    abstract fun enableStatusBar(isEnabled: Boolean): Boolean
    /**
     * @return true if statusBar is enabled or false
     */
    fun enableStatusBar() = enableStatusBar(true)
    /**
     * @return true if statusBar is blocked or false
     */
    fun disableStatusBar() = enableStatusBar(false)
    /**
     * @param hour define the hour to execute the self-exam
     * @param minute define the minute to execute the self-exam
     * @param second define the second to execute the self-exam
     */
    open fun setSelfExamTime(hour: Int, minute: Int = 0, second: Int = 0) {}
    /**
     * @param time define the hour, minute and second to execute the self-exam
     */
    fun setSelfExamTime(time: TimeData) {
        // Delegates to the open overload, so subclasses only need to override the three-int
        // version.
        setSelfExamTime(time.hour, time.minute, time.second)
    }

    /**
     * @return hour, minute and second to execute the self-exam
     */
    abstract fun getSelfExamTime(): TimeData

    open fun intentToSelfTestApp(): Intent? = null

    /**
     * @param enable define if you want enable or unable the black key or red key to open
     * an alert to be able to turn the POS off
     */
    open fun toggleKeyCodeMenu(enable: Boolean): Boolean = false
    /**
     * @return true if you enable to black key or red key to open an alert to be able to turn the pos off
     */
    fun enableKeyCodeMenu(): Boolean = toggleKeyCodeMenu(true)
    /**
     * @return true if you disable to black key or red key to open an alert to be able to turn the pos off
     */
    fun disableKeyCodeMenu() = toggleKeyCodeMenu(false)

    /**
     * @param enable define if a wake up key must be pressed before the screen is turn on
     */
    open fun toggleWakeupMode(enable: Boolean): Boolean = true
    /**
     * @return true if you enable to wake up mode when the screen is on
     */
    fun enableWakeupMode() = toggleWakeupMode(true)
    /**
     * @return true if you disable the wake up mode and the screen will wake up by any click
     */
    fun disableWakeupMode() = toggleWakeupMode(false)

    /**
     * @param enable define if the pos should turn on the buttons light
     */
    open fun toggleButtonsLight(enable: Boolean): Boolean = true

    /**
     * @return true if you enable the buttons light
     */
    fun enableButtonsLight() = toggleButtonsLight(true)
    /**
     * @return true if you disable the buttons light
     */
    fun disableButtonsLight() = toggleButtonsLight(false)

    /**
     * @param enable define if the pos should resume or pause the annoying fota updates.
     * @return 0 if the app has the ability to change this configuration. -1 otherwise
     */
    open fun toggleNativeFotaUpdate(enable: Boolean): Int = -1

    /* Time zone */

    /**
     * @return the actual Time Zone for that feature, will return the default TimeZone if not implemented
     */
    open fun getTimeZone(): TimeZone {
        // Reads the JVM default zone, which setTimeZone implementations are documented to reset.
        val zone = TimeZone.getDefault()
        return zone
    }

    /**
     * Sets the system timezone (also resets the timezone cache)
     * @param timeZone desired timeZone
     * @return true if succeed, false if the feature isn't implemented
     */
    open fun setTimeZone(timeZone: TimeZone): Boolean = false

    /* Date */
    /**
     * Set the system time of the POS
     * @param time desired date time
     * @return true if succeed, false if the feature isn't implemented
     */
    open fun setSystemTime(time: Long): Boolean = false

    /**
     * Sets the system time and time zone
     * @param systemTime desired date time
     * @param timeZone timeZone (also resets the timezone cache) [TimeZone.setDefault]
     * @return true if succeed, false if the feature isn't implemented
     */
    fun setSystemTimeAndZone(systemTime: Long, timeZone: TimeZone): Boolean =
            setTimeZone(timeZone) && setSystemTime(systemTime)

    /**
     * Toggle use of network-provided time
     * @param enable true to enable and false to disable
     * @return 0 if succeed, -1 if the feature isn't implemented or an exception occurs
     */
    open fun toggleAutomaticTime(enable: Boolean) = -1

    /**
     * Enables use of network-provided time
     * @return 0 if succeed, -1 if the feature isn't implemented or an exception occurs
     */
    fun enableAutomaticTime() = toggleAutomaticTime(true)

    /**
     * Disables use of network-provided time
     * @return 0 if succeed, -1 if the feature isn't implemented or an exception occurs
     */
    fun disableAutomaticTime() = toggleAutomaticTime(false)

    /* Power */

    /**
     * Reboots the POS
     */
    open fun reboot() {
        // Any failure is logged and swallowed, including a missing or non-Context KEY_CONTEXT
        // entry. Callers get no error signal.
        try {
            val powerManager =
                    (this.properties.get("KEY_CONTEXT") as Context).getSystemService(Context.POWER_SERVICE) as PowerManager
            // A null reason asks for a plain reboot.
            powerManager.reboot(null)

        } catch (e: Throwable) {
            logger.error("Error while rebooting: ${e.message}", e)
        }
    }
    /* Settings */
    /**
     * set bootAnimation from a determined file path. This file must be a .zip and must follow the following structure:
     * animationName/animationFile
     *
     * examples: myAnimation/bootanimation.zip
     *
     * @param filePath file path
     * @return 0 if success or return a non-zero positive int when:
     *                BOOTANIMATION_RESULT_GENERIC_ERROR - coming from the Android system
     *                BOOTANIMATION_RESULT_FILE_NOT_VALID - when the application is not able to access the file
     *                BOOTANIMATION_RESULT_FILE_INCORRECT_FORMAT - when the file does not follow the pattern specified above
     */
    open fun setBootAnimation(filePath: String) = -1


    /* Buttons */
    /**
     * Enables access to home key
     * @return 0 if succeed, -1 if the feature isn't implemented or an exception occurs
     */
    fun enableHomeKey() = toggleHomeKeyFunction(true)

    /**
     * Disables access to home key
     * @return 0 if succeed, -1 if the feature isn't implemented or an exception occurs
     */
    fun disableHomeKey() = toggleHomeKeyFunction(false)

    /**
     * Blocks access to home key
     * @param enable if true will enable, if false will disable
     * @return 0 if succeed, -1 if the feature isn't implemented or an exception occurs
     */
    open fun toggleHomeKeyFunction(enable: Boolean) = -1

    /* Security */
    /**
     * Adds the package to an exclusive list, enabling its life cycle to run in the background
     * A second call will be responsible to active the permission
     * @param appPackage packageName
     * @return 0 if succeed, -1 if the feature isn't implemented or an exception occurs
     */
    open fun addToWhiteList(appPackage: String) = -1
    /**
     * Enables a specific application to run the methods marked as surpassPermissionRequest = true
     * @param appPackage packageName
     * @return 0 if succeed, -1 if the feature isn't implemented or an exception occurs
     */
    open fun surpassPermissionsRequest(appPackage: String) = -1

    /**
     * Disables the default home launcher package
     * @return if succeed returns true, if no permission is given will return false
     */
    open fun disableSystemLauncher() = false

    /**
     * Kept for old callers; the CustomButtonAction overload is the replacement, and both default
     * to false.
     */
    @Deprecated("Use the method with the argument type CustomButtonAction")
    open fun setCustomButton(packageName: String): Boolean = false
    open fun setCustomButton(action: CustomButtonAction): Boolean = false

    /* Battery */
    /**
     * Sets the device battery mode
     *
     * @param batteryMode if the battery mode should be voltage only (@link [BATTERY_MODE_BATTERY_LEVEL], the battery mode which is optimized for less battery usage.
     * Or battery mode should be battery voltage combined with battery level (@link Constants.BATTERY_MODE_BATTERY_VOLTAGE), without prejudice of high battery usage
     */
    open fun setBatteryWorkMode(batteryMode: Int) = -1
    /**
     * -1 means not implemented, the same as setBatteryWorkMode.
     */
    open fun getBatteryWorkMode() = -1

    /**
     * The default returns false, meaning not implemented.
     */
    open fun setScreenOffTimeout(timeInMilliseconds: Long): Boolean = false

    companion object {
        private val logger = LoggerFactory.getLogger("Settings")
    }
}
