package br.com.calnolio.selvetix.hal.api.installer

import android.os.Bundle
import br.com.calnolio.selvetix.hal.api.network.AppDataUsage
import br.com.calnolio.selvetix.hal.api.network.Network
import br.com.calnolio.selvetix.hal.api.provider.AutoProvider
import br.com.calnolio.selvetix.hal.util.NotifyWrapper
import org.slf4j.LoggerFactory

/**
 * A wrapper implementation for the Installer class that adds notification capabilities.
 *
 * This class extends [NotifyWrapper] to provide notification broadcasting functionality
 * for package installation operations. It delegates actual installation tasks to the underlying
 * Installer implementation while emitting appropriate notifications throughout the process.
 *
 * The wrapper automatically gathers network usage information for uninstallation operations
 * to include package-specific network statistics in the notification broadcasts.
 *
 * @param installer The underlying Installer implementation
 * @param network Network instance for gathering usage statistics, defaults to auto-provider
 *
 * @see Installer
 * @see NotifyWrapper
 */
class NotifyInstallerWrapper(
    private val installer: Installer,
    private val network: Network = AutoProvider.getProvider().getNetwork(installer.properties)
) : NotifyWrapper(installer.properties) {

    /**
     * Installs an APK package with notification broadcasting.
     *
     * This method performs the actual installation via the underlying installer
     * inside a notification for the install action.
     *
     * @param path The absolute file path to the APK file to be installed
     * @return Status code indicating the installation result
     */
    fun install(path: String): Int {
        logger.trace("install(path = {})", path)

        // notify wraps the whole install, so the broadcast action string is what listeners filter
        // on. Renaming it silently cuts off every receiver. The block's last expression becomes
        // the value passed back out of notify.
        val result = notify<Int>("br.com.calnolio.selvetix.hal.INSTALL_PKG") {
            logger.trace("installing apk ...")
            // Exceptions thrown by the underlying installer propagate through notify to the caller
            // unchanged, unless notify itself catches them.
            val result = installer.install(path)
            logger.trace("install apk result ({})", result)
            result
        }

        logger.trace("install = {}", result)
        return result
    }

    /**
     * Uninstalls a package with network statistics and notification broadcasting.
     *
     * This method gathers network usage statistics for the target package, includes this
     * information in notifications, and performs the actual uninstallation. Network
     * statistics help track data usage associated with the package being removed.
     *
     * @param packageName The package name of the application to be uninstalled
     * @return Status code indicating the uninstallation result
     */
    fun uninstallApk(packageName: String):Int {
        logger.trace("uninstallApk(packageName = {})", packageName)
        // Usage is read before the uninstall runs, while the package still exists and its
        // statistics can still be looked up. If the package has no entry, or the Network base
        // returns an empty list, app is null.
        val app = network.getAppDataUsageList().firstOrNull{ appUsage ->  appUsage.packageName == packageName  }
        val bundle = Bundle()
        // When no usage entry matched, package_name is stored as the requested name and the three
        // byte counts as 0. Receivers cannot tell an unknown package from one that used no data.
        bundle.putString("package_name",app?.packageName ?: packageName)
        bundle.putLong("mobile_bytes",app?.mobileBytes ?:0)
        bundle.putLong("wifi_bytes",app?.wifiBytes ?:0)
        bundle.putLong("total_bytes",app?.totalBytes ?:0)

        // The bundle built above travels with the uninstall broadcast. The requested packageName
        // is still passed to the installer even when no usage entry was found.
        val result = notify<Int>("br.com.calnolio.selvetix.hal.UNINSTALL_PKG", bundle) {
            logger.trace("uninstalling apk ...")
            val result = installer.uninstallApk(packageName)
            logger.trace("uninstall apk result ({})", result)
            result
        }

        logger.trace("uninstallApk = {}", result)
        return result
    }

    /**
     * Installs a system certification authority with notification broadcasting.
     *
     * This method installs a CA certificate to the device's system certificate store
     * with appropriate notifications for the operation status.
     *
     * @param filePath The absolute path to the certificate file
     * @param fileName The name of the certificate file
     * @return Status code indicating the installation result
     */
    fun installSystemCertificationAuthority(filePath: String, fileName: String):Int {

        logger.trace("installSystemCertificationAuthority(filePath = {}, fileName = {})", filePath, fileName)
        val bundle = Bundle()
        bundle.putString("file_path",filePath)
        bundle.putString("file_name",fileName)

        // The certificate path and name go into the bundle so receivers can tell which file was
        // involved. If the installer keeps the base method, NotImplementedError is thrown from
        // inside this block.
        val result = notify<Int>("br.com.calnolio.selvetix.hal.INSTALL_CERTIFICATION_PKG",bundle) {
            logger.trace("install system certification authority ...")
            val result = installer.installSystemCertificationAuthority(filePath, fileName)
            logger.trace("install certification result ({})", result)
            result
        }

        return result
    }

    /**
     * Removes a system certification authority with notification broadcasting.
     *
     * This method removes a CA certificate from the device's system certificate store
     * with appropriate notifications for the operation status.
     *
     * @param filePath The absolute path to the certificate file to be removed
     * @param fileName The name of the certificate file to be removed
     * @return Status code indicating the removal result
     */
    fun removeSystemCertificationAuthority(filePath: String, fileName: String): Int {

        logger.trace("removeSystemCertificationAuthority(fileName = {}, filePath = {})", fileName, filePath)
        val bundle = Bundle()
        bundle.putString("file_path",filePath)
        bundle.putString("file_name",fileName)

        // The remove action reuses the file_path and file_name keys of the install action, so a
        // receiver can parse both with the same code.
        val result = notify<Int>("br.com.calnolio.selvetix.hal.UNINSTALL_CERTIFICATION_PKG",bundle) {
            logger.trace("removing system certification ...")
            val result = installer.removeSystemCertificationAuthority(filePath, fileName)
            logger.trace("remove system certification ({})", result)
            result
        }

        return result
    }

    companion object {
        /**
         * A single logger is shared by all instances, under a fixed name rather than the class
         * reference.
         */
        private val logger = LoggerFactory.getLogger("NotifyInstallerWrapper")
    }
}
