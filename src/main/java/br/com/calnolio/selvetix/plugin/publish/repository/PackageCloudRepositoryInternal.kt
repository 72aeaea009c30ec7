package br.com.calnolio.selvetix.plugin.publish.repository

import br.com.calnolio.selvetix.plugin.util.getLocalProperty

import org.gradle.api.Project

/**
 * An [PackageCloudRepositoryInternal] class representing an internal PackageCloud repository.
 *
 * @param project [Project] referencing the project.
 */
class PackageCloudRepositoryInternal(project: Project) : Repository() {

    /**
     * Property [production] representing if the current repository is for production usage.
     * - `false` for this repository with default as `false`.
     */
    override var production = false

    /**
     * Property [supportedKMP] representing if the current repository supports KMP publication.
     * - `false` for this repository with default as `false`.
     */
    override var supportedKMP = false

    /**
     * Property [name] representing the repository's name (when inside the project for identification
     * purpose).
     * - PackageCloudInternal for this repository.
     */
    override var name = "PackageCloudInternal"

    /**
     * Property [url] representing the repository's URL, defined using either an environment variable
     * or a local.properties value (defaulted to Empty).
     * - Suffixed by `-internal/maven2` to add the `maven` path of the repository.
     */
    override var url = "${System.getenv(
        "PUBLISH_REPOSITORY"
    ) ?: project.getLocalProperty("PACKAGECLOUD_URL") ?: ""}-internal/maven2"

    /**
     * Property [username] representing the repository's username, defined using either an
     * environment variable or a local.properties value (defaulted to Empty).
     */
    override var username =
        System.getenv("PACKAGECLOUD_TOKEN") ?: project.getLocalProperty("PACKAGECLOUD_TOKEN") ?: ""

    /**
     * Property [password] representing the repository's password (defaulted to Empty).
     */
    override var password = ""
}
