/*
 * Gradle helpers: one checks whether the Kotlin Multiplatform plugin is applied, and the other
 * reads one key from a properties file, which by default is the root project's local.properties.
 */
package br.com.calnolio.selvetix.plugin.util

import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.util.Properties

import org.gradle.api.Project
import org.gradle.api.plugins.PluginContainer

internal fun PluginContainer.containsKmp(): Boolean {
    return hasPlugin("org.jetbrains.kotlin.multiplatform")
}

internal fun Project.getLocalProperty(
    key: String,
    file: String = "${project.rootProject.rootDir}/local.properties"
): String? {
    val properties = Properties()
    val localProperties = File(file)
    // Returns null when the path is missing or is not a regular file; a readable file without the
    // key also yields null.
    if (localProperties.isFile) {
        InputStreamReader(FileInputStream(localProperties), Charsets.UTF_8).use { reader ->
            properties.load(reader)
        }
    } else {
        return null
    }
    return properties.getProperty(key)
}
