/*
 * Declares a Project extension function whose body is empty, so calling it changes nothing.
 */
package br.com.calnolio.selvetix.plugin.builder.tasks

import org.gradle.api.Project

public fun Project.registerTaskCopyFrameworks() {
}
