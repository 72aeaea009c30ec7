/*
 * Declares one abstract factory per hardware area, so a concrete device implementation must supply
 * all seven; each getter takes the shared properties map and returns the matching abstract API
 * object.
 */
package br.com.calnolio.selvetix.hal.api.provider

import br.com.calnolio.selvetix.hal.api.bc.Pinpad
import br.com.calnolio.selvetix.hal.api.bc.PinpadCallbacks
import br.com.calnolio.selvetix.hal.api.installer.Installer
import br.com.calnolio.selvetix.hal.api.mifare.Mifare
import br.com.calnolio.selvetix.hal.api.network.Network
import br.com.calnolio.selvetix.hal.api.printer.Printer
import br.com.calnolio.selvetix.hal.api.settings.BatteryInfo
import br.com.calnolio.selvetix.hal.api.settings.Settings

abstract class DeviceProvider {

    /**
     * Settings.reboot reads a Context from this map under KEY_CONTEXT, so the map needs one for
     * reboot to work.
     */
    abstract fun getSettings(properties: Map<String, Any>): Settings

    /**
     * Printer passes the map it receives to PrintPixelStorage when counting printed pixels.
     */
    abstract fun getPrinter(properties: Map<String, Any>): Printer

    abstract fun getBattery(properties: Map<String, Any>): BatteryInfo

    abstract fun getMifare(properties: Map<String, Any>): Mifare

    abstract fun getInstaller(properties: Map<String, Any>): Installer

    /**
     * Unlike the other getters, this one also receives a mutable runtime map and a callbacks
     * object.
     */
    abstract fun getPinpad(
            properties: Map<String, Any>,
            runtimeProperties: MutableMap<String, Any>,
            callbacks: PinpadCallbacks
    ): Pinpad

    abstract fun getNetwork(properties: Map<String, Any>): Network
}
