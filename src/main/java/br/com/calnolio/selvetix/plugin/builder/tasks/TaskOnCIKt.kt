/*
 * Makes the receiver task finalize the task of the given name in selected projects, choosing them
 * by host OS and Kotlin Multiplatform use. On macOS, only projects that apply the KMP plugin
 * qualify. On other hosts, only projects without it qualify. Projects whose path is in
 * excludedModules, or that lack the named task, are logged and skipped.
 */
package br.com.calnolio.selvetix.plugin.builder.tasks

import br.com.calnolio.selvetix.plugin.util.containsKmp
import org.gradle.api.Project
import org.gradle.api.Task
import java.util.Locale

public fun Task.configureTaskOnCI(
    task: String,
    excludedModules: List<String>
) {
    // For example, "test" becomes "Test", so log lines start with configureTestOnCI.
    val capitalizedTask = task.replaceFirstChar {
        if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
    }
    val configureTask = "configure${capitalizedTask}OnCI"
    val runningIn = System.getProperty("os.name").lowercase(Locale.getDefault())

    println("$configureTask: RunningIn = $runningIn")

    // The host is detected only by "mac" appearing in the lowercased os.name.
    val isAppleOS = runningIn.contains("mac")
    val modulesToRun = mutableListOf<Project>()

    // allprojects includes the root project, so the root can also be selected.
    project.rootProject.allprojects.forEach { currentProject ->
        if (excludedModules.contains(currentProject.path)) {
            println("$configureTask: Skipping ${currentProject.path}. Module is in the excluded list.")
            return@forEach
        }

        val containsKMP = currentProject.plugins.containsKmp()

        // Pular se o plugin KMP não corresponder ao host (ex: KMP em Mac, Android em Linux/Windows)
        if (containsKMP xor isAppleOS) {
            println("$configureTask: Skipping ${currentProject.path}")
            return@forEach
        }

        // Verifica se o módulo possui a tarefa antes de registrá-la.
        if (currentProject.tasks.findByName(task) == null) {
            println("$configureTask: Task $task not found for ${currentProject.path}")
            return@forEach
        }

        // finalizedBy makes the selected task run after the receiver.
        this.finalizedBy("${currentProject.path}:$task")
        modulesToRun.add(currentProject)
    }

    println("$configureTask: Modules to $task: ${modulesToRun.joinToString { it.path }}")
}
