package br.com.calnolio.selvetix.plugin.publish.configuration

import br.com.calnolio.selvetix.plugin.util.getLocalProperty

import org.gradle.api.Project

/**
 * An [ArtifactConfiguration] class representing a stone to group artifact configuration.
 *
 * @param project [Project] referencing the project.
 */
open class ArtifactConfiguration(project: Project) {

    /**
     * Property [publishFramework] so consumer can opt to build the artifacts with XCFramework
     * output included or not (defaulted to `false`).
     */
    var publishFramework: Boolean = false

    /**
     * Name of the XCFramework wrapper (defaulted to empty). **Deprecated**: use
     * `extra.set("XC_FRAMEWORK_NAME", xcfName)` instead.
     */
    @Deprecated(
        message = "Use extra.set(\"XC_FRAMEWORK_NAME\", xcfName) para definir o nome do " +
        "XCFramework."
    )
    /**
     * Kept only so build scripts that still assign it keep compiling; the deprecation message
     * points to the extra property instead. Nothing shown here reads the value, so it is left at
     * its empty default.
     */
    var xcFrameworkName: String = ""

    /**
     * Directory where the XCFramework will be exported, defaulted to an ENVVAR or property called
     * `PUBLISH_FRAMEWORK_REPOSITORY`.
     */
    var outputDir: String? = System.getenv("PUBLISH_FRAMEWORK_REPOSITORY")
        ?: project.getLocalProperty("PUBLISH_FRAMEWORK_REPOSITORY")
        ?: ""
}
