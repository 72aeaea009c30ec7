/*
 * Prepares a Robolectric app so that code under test finds a data container. It registers the
 * container package under the requested version name and sets up the content provider under the
 * app's own authority. Unless the environment is null, it also inserts that environment into
 * system_config.
 */
package br.com.calnolio.selvetix.datacontainer.api

import android.content.Context
import android.content.pm.PackageInfo
import org.robolectric.RuntimeEnvironment
import br.com.calnolio.selvetix.datacontainer.api.resolver.PackageManager
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.provider.DataContainerProvider

/** Installs the data container stand-in at the given version and returns the app context. */
fun installDataContainer(version: String = "4.0.0", environment: String? = "SANDBOX"): Context {
    val context: Context = RuntimeEnvironment.getApplication()
    // The versionName set here decides which transaction columns the API reads and writes, as the
    // version tests in TransactionDataResolverTest show with 1.9, 3.7.1 and 4.0.
    shadowOf(context.packageManager).installPackage(PackageInfo().apply {
        packageName = PackageManager.DATA_CONTAINER_PACKAGE
        versionName = version
    })
    val provider = Robolectric.setupContentProvider(DataContainerProvider::class.java, "${context.packageName}.datacontainer")
    // A null environment skips the insert, so system_config gets no environment row.
    environment?.let {
        provider.insert(
            android.net.Uri.parse("content://${context.packageName}.datacontainer/system_config/"),
            android.content.ContentValues().apply { put("system_config_environment", it) }
        )
    }
    return context
}
