package br.com.calnolio.selvetix.hal.serial.battery

import br.com.calnolio.selvetix.hal.api.settings.BatteryInfo

/**
 * A Bluetooth pinpad reports no battery data: every value stays unknown.
 */
class SerialBattery(properties: Map<String, Any>) : BatteryInfo(properties)
