/*
 * Applies the plugin to a root project with one child project built by Gradle's `ProjectBuilder`.
 * It then fires the after-evaluate hooks by hand and runs the registered tasks' actions directly.
 * The test checks where the Android archive is copied, what the iOS zip contains and which tasks
 * the copy and assemble tasks are finalized by. The build outputs are written only after the tasks
 * are configured, so the tasks must find their files when they run.
 */
package br.com.calnolio.selvetix.plugin.builder

import java.io.File
import java.util.zip.ZipFile
import org.gradle.api.internal.project.ProjectInternal
import org.gradle.api.internal.tasks.DefaultTaskDependency
import org.gradle.testfixtures.ProjectBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class StonePluginBuildTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun registersCopyZipAndXCFrameworkTasks() {
        val root = ProjectBuilder.builder().withProjectDir(tmp.newFolder("root")).build()
        val lib = ProjectBuilder.builder().withName("lib").withParent(root).build()
        val out = tmp.newFolder("out")
        // Artifacts are written under this directory, and the assertions read them back from
        // `out`.
        root.extensions.extraProperties["destinationDir"] = out.path
        // The framework directory that the test creates, `Lib.xcframework`, uses this name.
        lib.extensions.extraProperties["XC_FRAMEWORK_NAME"] = "Lib"
        val libBuild = lib.layout.buildDirectory.get().asFile

        root.plugins.apply(StonePluginBuild::class.java)
        (root as ProjectInternal).run { projectEvaluationBroadcaster.afterEvaluate(this, state) }
        val copy = root.tasks.getByName("copyArtifactsAndroid")

        // The same run builds the module after the tasks were configured.
        File(libBuild, "outputs/aar").mkdirs()
        File(libBuild, "outputs/aar/lib.aar").writeText("aar")
        File(libBuild, "XCFrameworks/release/Lib.xcframework").mkdirs()
        File(libBuild, "XCFrameworks/release/Lib.xcframework/Info.plist").writeText("plist")

        // Running the actions directly skips the task graph, so no dependency tasks run first.
        copy.actions.forEach { it.execute(copy) }
        assertEquals("aar", File(out, "artifacts/android/lib/aar/lib.aar").readText())

        val zip = lib.tasks.getByName("zipIOSFrameworkLib")
        File(out, "artifacts/ios").mkdirs() // Gradle makes the output directory before the task runs
        zip.actions.forEach { it.execute(zip) }
        // The zip name has `unspecified` in it because no project version is set, which is
        // Gradle's default.
        ZipFile(File(out, "artifacts/ios/lib-framework-unspecified.zip")).use {
            assertTrue(it.getEntry("lib/Lib.xcframework/Info.plist") != null)
        }
        // Finalizer entries are read from Gradle's internal task dependency and compared as task
        // path strings.
        val finalizers = { name: String ->
            (root.tasks.getByName(name).finalizedBy as DefaultTaskDependency).mutableValues
        }
        // Copying the iOS artifacts is finalized by the child project's zip task, and assembling
        // the release frameworks is finalized by the child's assemble task.
        assertEquals(setOf(":lib:zipIOSFrameworkLib"), finalizers("copyArtifactsIOS"))
        assertEquals(setOf(":lib:assembleLibReleaseXCFramework"), finalizers("assembleReleaseXCFrameworks"))
    }
}
