/*
 * Factory for the serial backend: each DeviceProvider method returns a new Serial implementation
 * built from the arguments it receives. Nothing is cached, so repeated calls yield separate
 * objects. The methods share no state and may be called in any order.
 */
package br.com.calnolio.selvetix.hal.serial.provider

import br.com.calnolio.selvetix.hal.api.bc.Pinpad
import br.com.calnolio.selvetix.hal.api.bc.PinpadCallbacks
import br.com.calnolio.selvetix.hal.api.installer.Installer
import br.com.calnolio.selvetix.hal.api.mifare.Mifare
import br.com.calnolio.selvetix.hal.api.network.Network
import br.com.calnolio.selvetix.hal.api.printer.Printer
import br.com.calnolio.selvetix.hal.api.provider.DeviceProvider
import br.com.calnolio.selvetix.hal.api.settings.BatteryInfo
import br.com.calnolio.selvetix.hal.api.settings.Settings
import br.com.calnolio.selvetix.hal.serial.battery.SerialBattery
import br.com.calnolio.selvetix.hal.serial.bc.SerialPinpad
import br.com.calnolio.selvetix.hal.serial.installer.SerialInstaller
import br.com.calnolio.selvetix.hal.serial.mifare.SerialMifare
import br.com.calnolio.selvetix.hal.serial.network.SerialNetwork
import br.com.calnolio.selvetix.hal.serial.printer.SerialPrinter
import br.com.calnolio.selvetix.hal.serial.settings.SerialSettings

class SerialDeviceProvider : DeviceProvider() {

    /**
     * Only the pinpad also takes a mutable runtimeProperties map and the callbacks, which are
     * passed straight to SerialPinpad together with properties.
     */
    override fun getPinpad (
        properties: Map<String, Any>,
        runtimeProperties: MutableMap<String, Any>,
        callbacks: PinpadCallbacks
    ): Pinpad = SerialPinpad(properties, runtimeProperties, callbacks)

    override fun getInstaller(properties: Map<String, Any>): Installer = SerialInstaller(properties)

    override fun getNetwork(properties: Map<String, Any>): Network = SerialNetwork(properties)

    override fun getPrinter(properties: Map<String, Any>): Printer = SerialPrinter(properties)

    override fun getSettings(properties: Map<String, Any>): Settings = SerialSettings(properties)

    /**
     * Battery and Mifare follow the same pattern, built from properties alone.
     */
    override fun getBattery(properties: Map<String, Any>): BatteryInfo =
        SerialBattery(properties)

    override fun getMifare(properties: Map<String, Any>): Mifare =
        SerialMifare(properties)
}
