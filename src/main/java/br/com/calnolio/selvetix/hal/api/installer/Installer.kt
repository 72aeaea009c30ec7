package br.com.calnolio.selvetix.hal.api.installer

import android.os.RemoteException

/**
 * Abstract base class providing package installation capabilities for the Stone POS SDK.
 *
 * This class serves as the foundation for package installation operations, defining
 * the contract for installing and uninstalling applications and system components.
 * It supports both regular APK installations and advanced operations like certificate
 * management and system resource installation.
 *
 * ## Supported Operations
 * - **APK Installation**: Install regular Android applications
 * - **APK Uninstallation**: Remove installed applications
 * - **Custom Resource Installation**: Install system resources and libraries
 * - **Certificate Management**: Install/remove system certificates
 *
 * ## Security Considerations
 * Package installation operations may require special system permissions and should be used
 * with appropriate security measures. Some operations may be limited to system-level access.
 *
 * ## Implementation Notes
 * The [properties] parameter contains implementation-specific configuration and context
 * required for the underlying installation mechanism to function properly.
 *
 * @param properties Map containing implementation-specific configuration properties
 *
 * @see NotifyInstallerWrapper
 */
abstract class Installer(val properties: Map<String, Any>)
{
    /**
     * Installs an APK package from the specified file path.
     *
     * This method installs an Android application package (.apk file) to the device.
     * The operation may require appropriate permissions.
     *
     * @param path The absolute file path to the APK file to be installed
     * @return Status code indicating the installation result (implementation-specific)
     * @throws Exception May throw implementation-specific exceptions during installation
     */
    abstract fun install(path: String): Int

    /**
     * Uninstalls a package from the device.
     *
     * This method removes an installed package from the device.
     *
     * @param packageName The package name of the application to be uninstalled
     * @return Status code indicating the uninstallation result (implementation-specific)
     * @throws Exception May throw implementation-specific exceptions during uninstallation
     */
    abstract fun uninstallApk(packageName:String): Int

    /**
     * Installs a system certification authority (CA) certificate.
     *
     * This method adds a CA certificate to the device's system certificate store,
     * making it trusted for SSL/TLS connections. This operation typically requires
     * system-level permissions and may not be supported in all implementations.
     *
     * @param filePath The absolute path to the certificate file
     * @param fileName The name of the certificate file
     * @return Status code indicating the installation result (implementation-specific)
     * @throws NotImplementedError This is the base implementation; implementations must override
     */
    open fun installSystemCertificationAuthority(filePath: String, fileName:String):Int = throw NotImplementedError("This method is not implemented for this Manufacturer and should not be used")

    /**
     * Removes a system certification authority (CA) certificate.
     *
     * This method removes a CA certificate from the device's system certificate store.
     * The operation requires system-level permissions and may not be supported in all implementations.
     *
     * @param filePath The absolute path to the certificate file to be removed
     * @param fileName The name of the certificate file to be removed
     * @return Status code indicating the removal result (implementation-specific)
     * @throws NotImplementedError This is the base implementation; implementations must override
     */
    open fun removeSystemCertificationAuthority(filePath: String, fileName:String):Int = throw NotImplementedError("This method is not implemented for this Manufacturer and should not be used")

    /**
     * Installs a custom resource package.
     *
     * This method installs custom resource packages, libraries, or system components
     * that are not standard APK applications. The base implementation returns -1.
     *
     * @param path The absolute file path to the custom resource package
     * @return Status code indicating the installation result (implementation-specific)
     * @throws RemoteException May throw remote service exceptions during installation
     */
    @Throws(RemoteException::class)
    open fun installCustomResource(path: String): Int {
        // Subclasses that install no custom resources inherit this -1 and need not override.
        // Callers must treat -1 as "not done", because no exception is thrown here, unlike the
        // certificate methods above. Those throw NotImplementedError, an Error rather than an
        // Exception, so a catch of Exception alone will not stop it from reaching the caller.
        return -1
    }
}
