package br.com.calnolio.selvetix.plugin.publish.configuration

import org.gradle.api.Project

/**
 * The [StonePublishConfiguration] class represents all publish configuration of the stone plugin
 * available inside the `stonePublish` configuration block.
 *
 * @param project [Project] referencing the library project.
 */
open class StonePublishConfiguration(project: Project) {

    /**
     * [ArtifactConfiguration] containing the configuration for an XCFramework artifact.
     */
    var artifact: ArtifactConfiguration = ArtifactConfiguration(project)

    /**
     * [RepositoryConfiguration] containing all configured repositories of the package.
     */
    lateinit var repositoryConfiguration: RepositoryConfiguration
}
