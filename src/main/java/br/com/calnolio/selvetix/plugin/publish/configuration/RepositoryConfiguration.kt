package br.com.calnolio.selvetix.plugin.publish.configuration

import br.com.calnolio.selvetix.plugin.publish.repository.GithubPackagesRepository
import br.com.calnolio.selvetix.plugin.publish.repository.PackageCloudRepository
import br.com.calnolio.selvetix.plugin.publish.repository.PackageCloudRepositoryInternal
import br.com.calnolio.selvetix.plugin.publish.repository.Repository

import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.util.Properties

import kotlin.text.Charsets

import org.gradle.api.Action
import org.gradle.api.Project

/**
 * A [RepositoryConfiguration] class representing a repository to group repository configuration.
 *
 * @param project [Project] referencing the project.
 */
open class RepositoryConfiguration(project: Project) {

    /**
     * Repository [buildType]. Defaulted to `feature`, read from the `BUILD_TYPE` environment
     * variable or local property when defined.
     */
    var buildType = System.getenv("BUILD_TYPE") ?: getLocalProperty(project, "BUILD_TYPE")
    ?: "feature"

    /**
     * List of [Repository]'s available for use in the publication.
     */
    val repositories: MutableList<Repository> = mutableListOf(
        GithubPackagesRepository(project),
        PackageCloudRepository(project),
        PackageCloudRepositoryInternal(project)
    )

    /**
     * Method to add a repository to the list of repositories.
     *
     * @param action [Action] referencing the repository action block.
     */
    fun repository(action: Action<in Repository>) {
        // Starts from the base defaults: not KMP-capable, production set to true, and empty name,
        // url and credentials. The action block must override whatever the publication needs.
        val repository = Repository()

        action.execute(repository)

        // Appended after the three built-in repositories. The list is never de-duplicated, so a
        // block that reuses a built-in name adds a second entry rather than replacing the first.
        repositories.add(repository)
    }

    /**
     * Private function used to get the [String] local property defined in the [local.properties]
     * file.
     *
     * @param project [Project] referencing the gradle project.
     *
     * @param key [String] containing the key to the property.
     *
     * @param file [String] containing the path to the local.properties file.
     *
     * @return The [String] containing the properties referenced [key] inside the [local.properties]
     * file or null if the file does not exists.
     */
    private fun getLocalProperty(
        project: Project,
        key: String, file: String = "${project.rootProject.rootDir}/local.properties"
    ): String? {
        val properties = Properties()
        val localProperties = File(file)

        // A missing file, or a path that is a directory, yields null, so the caller falls back to
        // "feature".
        return if (localProperties.isFile) {
            // Read as UTF-8 rather than with the ISO-8859-1 default of
            // Properties.load(InputStream). The use block closes the stream even if loading
            // throws.
            InputStreamReader(FileInputStream(localProperties), Charsets.UTF_8).use {
                properties.load(it)
            }

            // Null when the key is absent, which is treated the same as a missing file.
            properties.getProperty(key)
        } else null
    }
}
