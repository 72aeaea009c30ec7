/*
 * Traces installation requests made on an Installer. Each override logs the method name with its
 * arguments as a name-to-value map, forwards the call to the wrapped installer, and logs the
 * integer it returns. The base Installer is constructed with the wrapped instance's properties.
 */
package br.com.calnolio.selvetix.hal.compiler.log.generated

import android.os.RemoteException
import br.com.calnolio.selvetix.hal.api.installer.Installer
import org.slf4j.Logger
import org.slf4j.LoggerFactory

public class InstallerLogger(
  public val original: Installer,
) : Installer(original.properties) {
  /**
   * The logger has a bare-string name, so "InstallerLogger" is the name that logging configuration
   * must enable.
   */
  private val logger: Logger = LoggerFactory.getLogger("InstallerLogger")

  override fun install(path: String): Int {
    logger.trace("{}({})", "install", mapOf("path" to path))
    // The int result is logged and returned without being interpreted; if the call throws, only
    // the entry trace is written.
    val r = original.install(path)
    logger.trace("{} = {}", "install", r)
    return r
  }

  override fun uninstallApk(packageName: String): Int {
    logger.trace("{}({})", "uninstallApk", mapOf("packageName" to packageName))
    val r = original.uninstallApk(packageName)
    logger.trace("{} = {}", "uninstallApk", r)
    return r
  }

  override fun installSystemCertificationAuthority(filePath: String,
      fileName: String): Int {
    // Both path parts are logged exactly as given, for example {filePath=dir, fileName=ca}, before
    // the wrapped installer sees them.
    logger.trace("{}({})", "installSystemCertificationAuthority",
        mapOf("filePath" to filePath, "fileName" to fileName))
    val r = original.installSystemCertificationAuthority(filePath, fileName)
    logger.trace("{} = {}", "installSystemCertificationAuthority", r)
    return r
  }

  override fun removeSystemCertificationAuthority(filePath: String,
      fileName: String): Int {
    logger.trace("{}({})", "removeSystemCertificationAuthority",
        mapOf("filePath" to filePath, "fileName" to fileName))
    val r = original.removeSystemCertificationAuthority(filePath, fileName)
    logger.trace("{} = {}", "removeSystemCertificationAuthority", r)
    return r
  }

  @Throws(RemoteException::class)
  override fun installCustomResource(path: String): Int {
    logger.trace("{}({})", "installCustomResource", mapOf("path" to path))
    val r = original.installCustomResource(path)
    logger.trace("{} = {}", "installCustomResource", r)
    return r
  }
}
