package br.com.calnolio.selvetix.plugin.publish.repository

import br.com.calnolio.selvetix.plugin.util.getLocalProperty

import org.gradle.api.Project

/**
 * A [PackageCloudRepository] class representing a PackageCloud repository.
 *
 * @param project [Project] referencing the project.
 */
class PackageCloudRepository(project: Project) : Repository() {

    /**
     * Property [supportedKMP] representing if the current repository supports KMP publication.
     * - `false` for this repository with default as `false`.
     */
    override var supportedKMP = false

    /**
     * Property [name] representing the repository's name (when inside the project for identification
     * purpose).
     * - PackageCloud for this repository.
     */
    override var name = "PackageCloud"

    /**
     * Property [url] representing the repository's URL, defined using either an environment variable
     * or a local.properties value (defaulted to Empty).
     * - Suffixed by `maven2` to add the `maven` path of the repository.
     */
    override var url = "${System.getenv("PUBLISH_REPOSITORY") ?: project.getLocalProperty(
        "PACKAGECLOUD_URL"
    ) ?: ""}/maven2"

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

    /**
     * Property [production] representing if the current repository is for production usage.
     * - `true` for this repository with default as `true`.
     */
    override var production = true
}
