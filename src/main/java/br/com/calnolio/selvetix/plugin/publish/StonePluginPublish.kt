/*
 * A Gradle plugin that applies maven-publish and registers two configuration extensions. After
 * evaluation, it defines one "release" Maven publication and the matching repositories. Repository
 * entries come from stoneRepositoryConfiguration. Only entries whose production flag matches the
 * build type and whose KMP flag matches the project are added, each with its own credentials. The
 * publication uses the "kotlin" component for KMP projects and "release" otherwise. Its
 * coordinates come from the project's group, name and version.
 */
package br.com.calnolio.selvetix.plugin.publish

import br.com.calnolio.selvetix.plugin.publish.configuration.RepositoryConfiguration
import br.com.calnolio.selvetix.plugin.publish.configuration.StonePublishConfiguration
import br.com.calnolio.selvetix.plugin.publish.repository.Repository
import br.com.calnolio.selvetix.plugin.util.containsKmp
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.component.SoftwareComponent
import org.gradle.api.publish.PublishingExtension
import org.gradle.api.publish.maven.MavenPublication

public class StonePluginPublish: Plugin<Project>{

    /**
     * Adds one authenticated Maven repository per matching entry. Only a buildType equal to "tag"
     * counts as production; any other value selects non-production entries.
     */
    private fun configureRepository(
        project: Project,
        repositoryConfiguration: RepositoryConfiguration,
        publishingExtension: PublishingExtension
    ){
        publishingExtension.repositories { val handler = this
            val isProduction = repositoryConfiguration.buildType == "tag"
            println("Configuring repositories for ${project.name}")
            println("Build Type: ${repositoryConfiguration.buildType}")
            println("Is Production: $isProduction")

            val isKMP = project.plugins.containsKmp()
            val findMavens = findRepositories(isKMP, isProduction, repositoryConfiguration)

            findMavens.forEach { repository ->
                handler.maven { val mavenRepository = this
                    // project.uri resolves a relative path against the project directory.
                    mavenRepository.url = project.uri(repository.url)
                    mavenRepository.credentials { val credentials = this
                        credentials.username = repository.username
                        credentials.password = repository.password
                    }
                }
            }
        }
    }

    /**
     * Keeps entries whose flags both match exactly. For example, a KMP project on a tag build
     * keeps only entries with production true and supportedKMP true. An empty result adds no
     * repository.
     */
    private fun findRepositories(
        isKMP: Boolean,
        isProduction: Boolean,
        repositoryConfiguration: RepositoryConfiguration
    ): List<Repository> =
        repositoryConfiguration.repositories.filter {
            (it.production == isProduction && it.supportedKMP == isKMP)
        }.also {
            println("Repositories found: ${it.size}")
        }

    override fun apply(project: Project) {

        // The plugin is applied first, so that PublishingExtension exists when it is configured
        // later.
        project.plugins.apply("maven-publish")

        // Both extensions receive the project as a constructor argument. Creating them here,
        // before evaluation ends, lets build scripts fill them in.
        project.extensions.create(
            "stoneRepositoryConfiguration",
            RepositoryConfiguration::class.java,
            project
        )
        project.extensions.create(
            "publishConfiguration",
            StonePublishConfiguration::class.java,
            project
        )

        // These references are read inside afterEvaluate, so they see the values set by the build
        // script.
        val configurationRepository =
            project.extensions.getByType(RepositoryConfiguration::class.java)
        val configPublish =
            project.extensions.getByType(StonePublishConfiguration::class.java)

        // Runs after the build script, when the configured values and the applied plugins are
        // final.
        project.afterEvaluate {
            println("Configuring project ${project.name}")


            project.extensions.configure(PublishingExtension::class.java) { val extension = this

                // With no configured repositories, no repository is added, but the publication is
                // still created.
                if (configurationRepository.repositories.isNotEmpty()) {
                    configureRepository(
                        project,
                        configurationRepository,
                        extension
                    )
                }

                // create throws if a publication named "release" already exists in this project.
                extension.publications.create("release", MavenPublication::class.java) { val publication = this
                    println("Module: ${project.name}")
                    println("Plugins contains KMP: ${project.plugins.containsKmp()}")
                    // getAt fails when no component of that name exists, so non-KMP modules must
                    // provide a "release" component.
                    if (project.plugins.containsKmp()) {
                        publication.from(project.components.getAt("kotlin") as SoftwareComponent)
                    } else {
                        publication.from(project.components.getAt("release") as SoftwareComponent)
                    }

                    // Usa o grupo do projeto
                    publication.groupId = project.group.toString()
                    // Usa o nome do módulo
                    publication.artifactId = project.name
                    // Versão do módulo
                    publication.version = project.version.toString()

                }

            }

        }
    }
}
