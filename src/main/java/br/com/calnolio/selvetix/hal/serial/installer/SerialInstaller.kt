package br.com.calnolio.selvetix.hal.serial.installer

import br.com.calnolio.selvetix.hal.api.installer.Installer

/**
 * Packages cannot be installed through a Bluetooth pinpad: both calls answer -1.
 */
class SerialInstaller(properties: Map<String, Any>) : Installer(properties) {
    /**
     * Answers -1 without trying to install or uninstall.
     */
    override fun install(path: String): Int = -1
    override fun uninstallApk(packageName: String): Int = -1
}
