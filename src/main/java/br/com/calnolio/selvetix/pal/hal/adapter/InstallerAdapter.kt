/*
 * Adapts the HAL Installer to the domain InstallerApi: each call forwards to the installer and
 * puts its return value first in a Result, alongside a fixed -10 and an empty string.
 */
package br.com.calnolio.selvetix.pal.hal.adapter

import br.com.calnolio.payment.domain.datamodel.Result
import br.com.calnolio.payment.domain.interfaces.device.InstallerApi
import br.com.calnolio.selvetix.hal.api.installer.Installer

internal class InstallerAdapter(private val installer: Installer) : InstallerApi {

    override fun installApk(apkPath: String): Result {
        return Result(installer.install(apkPath), -10, "")
    }

    override fun uninstallApk(packageName: String): Result {
        return Result(installer.uninstallApk(packageName), -10, "")
    }
}
