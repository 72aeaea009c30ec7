// Stand-in for the Kotlin Multiplatform Gradle plugin (id org.jetbrains.kotlin.multiplatform): it only
// adds the "kotlin" software component that a multiplatform project publishes.
package org.jetbrains.kotlin.gradle.plugin

import javax.inject.Inject
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.component.SoftwareComponentFactory

class KotlinMultiplatformPluginWrapper @Inject constructor(
    private val components: SoftwareComponentFactory
) : Plugin<Project> {

    override fun apply(project: Project) {
        project.components.add(components.adhoc("kotlin"))
    }
}
