/*
 * Applies StonePluginPublish to in-memory Gradle projects and checks the repository and the
 * release publication it sets up. Each project gets a local.properties with an optional BUILD_TYPE
 * plus two repository URLs and tokens. It is either a plain project given an adhoc release
 * component or a Kotlin Multiplatform project. Evaluation is fired by hand, because the checked
 * repositories and publications exist only after that point in these tests.
 */
package br.com.calnolio.selvetix.plugin.publish

import java.io.File
import org.gradle.api.Project
import org.gradle.api.artifacts.repositories.MavenArtifactRepository
import org.gradle.api.component.SoftwareComponentFactory
import org.gradle.api.internal.project.ProjectInternal
import org.gradle.api.publish.PublishingExtension
import org.gradle.api.publish.maven.internal.publication.MavenPublicationInternal
import org.gradle.testfixtures.ProjectBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class StonePluginPublishTest {

    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * A null buildType leaves BUILD_TYPE out of the file entirely, which the internal-repository
     * case depends on.
     */
    private fun publish(buildType: String?, kmp: Boolean): Project {
        val dir = tmp.newFolder()
        File(dir, "local.properties").writeText(
            (listOfNotNull(buildType?.let { "BUILD_TYPE=$it" }) + listOf(
                "PACKAGECLOUD_URL=http://127.0.0.1/pc", "PACKAGECLOUD_TOKEN=pc-token",
                "GH_PACKAGES_REPOSITORY_URL=http://127.0.0.1/gh", "GITHUB_PUBLISH_TOKEN=gh-token"
            )).joinToString("\n")
        )
        // The cast to ProjectInternal gives access to services and to the evaluation broadcaster
        // used below.
        val project = ProjectBuilder.builder().withProjectDir(dir).withName("sdk").build() as ProjectInternal
        project.version = "1.0"
        if (kmp) project.plugins.apply("org.jetbrains.kotlin.multiplatform")
        else project.components.add(project.services.get(SoftwareComponentFactory::class.java).adhoc("release"))
        project.plugins.apply(StonePluginPublish::class.java)
        // The afterEvaluate broadcast is fired by hand because ProjectBuilder does not evaluate
        // the project.
        project.projectEvaluationBroadcaster.afterEvaluate(project, project.state)
        return project
    }

    private val Project.publishing get() = extensions.getByType(PublishingExtension::class.java)

    private fun Project.repositoryUrls() =
        publishing.repositories.map { (it as MavenArtifactRepository).url.toString() }

    private fun Project.releaseComponent() =
        (publishing.publications.getByName("release") as MavenPublicationInternal).component.get().name

    @Test
    fun appliesMavenPublishWithRepositoryAndReleasePublication() {
        val project = publish("tag", kmp = false)
        assertTrue(project.plugins.hasPlugin("maven-publish"))
        assertNotNull(project.extensions.findByName("stoneRepositoryConfiguration"))
        assertNotNull(project.extensions.findByName("publishConfiguration"))
        val repository = project.publishing.repositories.single() as MavenArtifactRepository
        // A tag build of a plain project publishes to the /pc URL with /maven2 appended, using the
        // first token as the username.
        assertEquals("http://127.0.0.1/pc/maven2", repository.url.toString())
        assertEquals("pc-token", repository.credentials.username)
        val release = project.publishing.publications.getByName("release") as MavenPublicationInternal
        assertEquals(listOf("sdk", "1.0", "release"), listOf(release.artifactId, release.version, project.releaseComponent()))
    }

    @Test
    fun repositoryFollowsTagBuildAndKmp() {
        // With no BUILD_TYPE, -internal is inserted before /maven2. A multiplatform tag build uses
        // the /gh URL as given and publishes the kotlin component. A feature build of a
        // multiplatform project adds no repository.
        assertEquals(listOf("http://127.0.0.1/pc-internal/maven2"), publish(null, kmp = false).repositoryUrls())
        val kmpTag = publish("tag", kmp = true)
        assertEquals(listOf("http://127.0.0.1/gh") to "kotlin", kmpTag.repositoryUrls() to kmpTag.releaseComponent())
        assertEquals(emptyList<String>(), publish("feature", kmp = true).repositoryUrls())
    }
}
