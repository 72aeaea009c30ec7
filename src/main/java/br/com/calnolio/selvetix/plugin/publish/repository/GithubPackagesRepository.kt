package br.com.calnolio.selvetix.plugin.publish.repository

import br.com.calnolio.selvetix.plugin.util.getLocalProperty

import org.gradle.api.Project

/**
 * A [GithubPackagesRepository] class representing a Github Packages repository.
 *
 * @param project [Project] referencing the project.
 */
class GithubPackagesRepository(project: Project) : Repository() {

    /**
     * Property [supportedKMP] representing if the current repository supports KMP publication.
     * - `true` for this repository with default as `true`.
     */
    override var supportedKMP = true

    /**
     * Property [name] representing the repository's name (when inside the project for identification
     * purpose).
     * - GithubPackages for this repository.
     */
    override var name = "GitHubPackages"

    /**
     * Property [url] representing the repository's URL, defined using either an environment
     * variable or a local.properties value (defaulted to Empty).
     */
    override var url =
        System.getenv("GH_PACKAGES_REPOSITORY_URL") ?: project.getLocalProperty(
            "GH_PACKAGES_REPOSITORY_URL"
        ) ?: ""

    /**
     * Property [username] representing the repository's username, defined using either an
     * environment variable or a local.properties value (defaulted to Empty).
     */
    override var username =
        System.getenv("GITHUB_PUBLISH_USERNAME") ?: project.getLocalProperty(
            "GITHUB_PUBLISH_USERNAME"
        ) ?: ""

    /**
     * Property [password] representing the repository's password, defined using either an
     * environment variable or a local.properties value (defaulted to Empty).
     */
    override var password =
        System.getenv("GITHUB_PUBLISH_TOKEN") ?: project.getLocalProperty("GITHUB_PUBLISH_TOKEN")
        ?: ""

    /**
     * Property [production] representing if the current repository is for production usage.
     * - `true` for this repository with default as `true`.
     */
    override var production = true
}
