/*
 * Gives a base for reading battery state where every getter returns a -1 sentinel of its own type
 * until a subclass overrides it. The nested objects list the integer codes an override is expected
 * to return for plug source, health and status.
 */
package br.com.calnolio.selvetix.hal.api.settings

abstract class BatteryInfo(val properties: Map<String, Any>) {

    /**
     * Values match the android.os.BatteryManager plug constants: AC, USB and wireless are separate
     * bits (1, 2, 4), NONE 0 means no source.
     */
    object PluggedCode {
        const val BATTERY_PLUGGED_NONE = 0 /* 0 */
        const val BATTERY_PLUGGED_UNKNOWN = -1 /* -1 */
        const val BATTERY_PLUGGED_AC = 1   /* 1 */
        const val BATTERY_PLUGGED_USB = 2  /* 2 */
        const val BATTERY_PLUGGED_WIRELESS = 4 /* 4 */
    }

    object HealthCode {
        const val BATTERY_HEALTH_UNKNOWN = 1
        const val BATTERY_HEALTH_GOOD = 2
        const val BATTERY_HEALTH_OVERHEAT = 3
        const val BATTERY_HEALTH_DEAD = 4
        const val BATTERY_HEALTH_OVER_VOLTAGE = 5
        const val BATTERY_HEALTH_UNSPECIFIED_FAILURE = 6
        const val BATTERY_HEALTH_COLD = 7
    }

    object StatusCode {
        const val BATTERY_STATUS_UNKNOWN = 1
        const val BATTERY_STATUS_CHARGING = 2
        const val BATTERY_STATUS_DISCHARGING = 3
        const val BATTERY_STATUS_NOT_CHARGING = 4
        const val BATTERY_STATUS_FULL = 5
    }

    open fun getBatteryLevel(): Int = UNKNOWN_LEVEL

    /**
     * The default -1 equals PluggedCode.BATTERY_PLUGGED_UNKNOWN.
     */
    open fun getBatteryPlugged(): Int = UNKNOWN_LEVEL

    open fun getBatteryVoltage(): Long = UNKNOWN_VOLTAGE
    open fun getBatteryTemperature(): Double = UNKNOWN_VALUE

    /**
     * The default -1 lies outside HealthCode's 1..7, so callers must check UNKNOWN_LEVEL
     * separately from BATTERY_HEALTH_UNKNOWN; the same holds for StatusCode.
     */
    open fun getBatteryHeath(): Int = UNKNOWN_LEVEL

    open fun getBatteryStatus(): Int = UNKNOWN_LEVEL

    /**
     * Ignores model unless overridden and returns the string form of UNKNOWN_VALUE, "-1.0".
     */
    open fun setBatteryModel(model: String) = UNKNOWN_VALUE.toString()

    companion object {
        const val UNKNOWN_LEVEL = -1
        const val UNKNOWN_VOLTAGE = -1L
        const val UNKNOWN_VALUE = -1.0
    }

}
