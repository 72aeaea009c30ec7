/*
 * A typed shortcut for configuring the publishConfiguration extension, which must already have
 * been created by StonePluginPublish.
 */
package br.com.calnolio.selvetix.plugin.publish

import br.com.calnolio.selvetix.plugin.publish.configuration.StonePublishConfiguration
import org.gradle.api.Project

public fun Project.stonePublishConfiguration(block: (StonePublishConfiguration) -> Unit) {
    extensions.configure<StonePublishConfiguration>("publishConfiguration", block)
}
