/*
 * Registers a root-level aggregate task and, once every project has been evaluated, links it to
 * each subproject's release XCFramework assembly task. A subproject takes part only if it defines
 * the XC_FRAMEWORK_NAME property, whose value is spliced into the task name. If the task derived
 * from that name is missing, the subproject is logged and skipped. The links use finalizedBy, so
 * the collected tasks run after the aggregate task.
 */
package br.com.calnolio.selvetix.plugin.builder.tasks

import org.gradle.api.Project

public fun Project.registerTaskAssembleIosFrameworks() {

    rootProject.tasks.register("assembleReleaseXCFrameworks") { val task = this
        task.group = "build"
        task.description = "Assembles all XCFramework variants release for the modules KMP(Kotlin Multiplatform)."
    }

    // Deferred so that subproject properties and plugin-created tasks exist before they are looked
    // up.
    gradle.projectsEvaluated {
        val frameworkTasks = mutableListOf<String>()
        rootProject.subprojects.forEach { subproject ->
            if (subproject.hasProperty("XC_FRAMEWORK_NAME")) {
                val xcFrameworkName = subproject.property("XC_FRAMEWORK_NAME").toString()
                // For example, XC_FRAMEWORK_NAME=Core on :shared gives
                // :shared:assembleCoreReleaseXCFramework.
                val taskName = "assemble${xcFrameworkName}ReleaseXCFramework"
                val fullTaskPath = "${subproject.path}:$taskName"

                if (subproject.tasks.findByPath(taskName) != null) {
                    frameworkTasks.add(fullTaskPath)
                    println("DEBUG: Adicionando dependência: $fullTaskPath para assembleReleaseXCFrameworks")
                } else {
                    println("WARN: Task $fullTaskPath não encontrada no subprojeto ${subproject.path}. Ignorando.")
                }
            }
        }

        // Configura a tarefa agregadora para ser finalizada por essas tarefas
        rootProject.tasks.named("assembleReleaseXCFrameworks") { val task = this
            // The list is filled before this lazy configuration runs, so it is complete here.
            if (frameworkTasks.isNotEmpty()) {
                task.finalizedBy(*frameworkTasks.toTypedArray())
                println("DEBUG: assembleReleaseXCFrameworks configurado para depender de: ${frameworkTasks.joinToString()}")
            } else {
                println("WARN: Nenhuma task de XCFramework encontrada para 'assembleReleaseXCFrameworks' depender.")
            }
        }
    }
}
