package br.com.calnolio.selvetix.plugin.builder

import java.io.File
import java.util.Locale
import kotlin.io.deleteRecursively
import org.gradle.api.DefaultTask
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.file.DuplicatesStrategy
import org.gradle.api.tasks.Copy
import org.gradle.api.tasks.bundling.Zip

class StonePluginBuild : Plugin<Project> {

    override fun apply(project: Project) {

        // Registrar a task copyArtifactsAndroid
        project.tasks.register("copyArtifactsAndroid", Copy::class.java) {
            group = "build"
            description = "Copies artifacts for Android build."
            includeEmptyDirs = false

            val destinationDir = getDestinationDir(project.rootProject, "artifacts/android")
            setDestinationDir(destinationDir)
            duplicatesStrategy = DuplicatesStrategy.EXCLUDE

            doFirst {
                if (destinationDir.exists()) destinationDir.deleteRecursively()
                destinationDir.mkdirs()
            }

            // Iterar sobre todos os subprojetos
            project.rootProject.allprojects.forEach { subProject ->
                val buildDir = getProjectBuildDir(subProject, "outputs")

                // Debug: buildDir
                println(">>> [DEBUG] Checking outputs for ${subProject.name}: ${buildDir.path}")

                // Extrai o nome da pasta com base no path do módulo (ex.: ':sunmi-sdk' -> 'sunmi-sdk')
                val modulePath = subProject.path.substring(1).replace(':', '/').split(*charArrayOf())[0]

                // As saídas entram mesmo que ainda não existam: uma build que monta os módulos na mesma
                // execução só as cria depois desta task ser configurada, e uma pasta ausente não copia nada
                this.from(buildDir) {
                    into(modulePath)
                }
                if (buildDir.exists() && buildDir.isDirectory) {
                    println(">>> [DEBUG] Outputs directory exists for ${subProject.name}: ${buildDir.path}")
                    println(">>> [DEBUG] Copying from ${buildDir.path} into subfolder: $modulePath${destinationDir.path}")
                } else {
                    println(">>> [DEBUG] Outputs directory DOES NOT exist or is not a directory for ${subProject.name}: ${buildDir.path}")
                }
            }
        }

        // Lista para coletar os nomes das tasks zip criadas (fully qualified)
        val zipTasks = mutableListOf<String>()
        val destinationDir = getDestinationDir(project, "artifacts/ios")

        // Registrar tasks "zipIOSFramework" para cada subprojeto apenas se existir a pasta "XCFrameworks/release"
        project.afterEvaluate {
            project.rootProject.allprojects.forEach { subProject ->
                // Buscar em XCFrameworks/release no Projeto
                val frameworkBuildDir = getProjectBuildDir(subProject, "XCFrameworks/release")

                // Debug: frameworkBuildDir
                println(">>> [DEBUG] Checking build directory for iOS Frameworks in ${subProject.name}: ${frameworkBuildDir.path}")
                println(">>> [DEBUG] buildDir.exists(): ${frameworkBuildDir.exists()}")

                // Executar task se a pasta existir, ou se o subprojeto gerar um XCFramework nesta build
                if (frameworkBuildDir.exists() || subProject.hasProperty("XC_FRAMEWORK_NAME")) {
                    println(">>> [DEBUG] Found iOS Framework build directory for ${subProject.name}: ${frameworkBuildDir.path}")

                    val modulePath = subProject.path.substring(1).replace(':', '/').split(*charArrayOf())[0]
                    val zipFileName = "${subProject.name}-framework-${subProject.version}.zip"

                    println(">>> [DEBUG] Preparing to zip iOS Framework for ${subProject.name} into: $zipFileName${destinationDir.path}")

                    // Gerar o ID da task: "zipIOSFramework" + nome do módulo com a primeira letra maiúscula
                    val taskId = "zipIOSFramework${subProject.name.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }}"

                    println(">>> [DEBUG] Registering zip task: $taskId for ${subProject.name}")

                    // Adicionar o nome fully qualified
                    zipTasks.add("${subProject.path}:$taskId")

                    // Criação da tarefa de Zip
                    subProject.tasks.register(
                        taskId,
                        Zip::class.java
                    ) {
                        group = "publishing"
                        description = "Zip the iOS Framework for ${subProject.name}"
                        destinationDirectory.set(destinationDir)
                        archiveFileName.set(zipFileName)
                        this.from(frameworkBuildDir) {
                            this@register.into(modulePath)
                        }
                    }
                }
            }
        }

        // Task agregadora do projeto
        project.rootProject.tasks.register("copyArtifactsIOS", DefaultTask::class.java) {
            group = "publishing"
            description = "Zips all iOS Frameworks from Multiplatform subprojects"
            println("Modules to " + this + ": = " + zipTasks.joinToString { this.path })
            finalizedBy(*zipTasks.toTypedArray())
        }

        // Registrar a task assembleReleaseXCFrameworks após a avaliação do projeto
        project.afterEvaluate {
            project.rootProject.tasks.register("assembleReleaseXCFrameworks") {
                group = "build"
                description = "Assembles all XCFramework variants release for the modules KMP(Kotlin Multiplatform)."
                val xcFrameworkTaskDependencies = mutableListOf<String>()
                // Adicionar a dependência dinamicamente
                project.rootProject.allprojects.forEach { subProject ->
                    // Verificar se a propriedade "XC_FRAMEWORK_NAME" existe
                    if (subProject.hasProperty("XC_FRAMEWORK_NAME")) {
                        val xcFrameworkName = subProject.property("XC_FRAMEWORK_NAME")
                        val dependencyTask = "assemble${xcFrameworkName}ReleaseXCFramework"
                        xcFrameworkTaskDependencies.add("${subProject.path}:$dependencyTask")
                        println("DEBUG: Adicionando dependência: ${subProject.path}:$dependencyTask para assembleReleaseXCFrameworks")
                    }
                }
                finalizedBy(*xcFrameworkTaskDependencies.toTypedArray())
            }
        }

    }

    /**
     * Retorna o diretório de destino com base na propriedade `destinationDir` ou no diretório build do rootProject.
     */
    private fun getDestinationDir(project: Project, path: String): File {
        val baseDir = (project.findProperty("destinationDir") as? String)?.let { File(it) }
            ?: project.rootProject.layout.buildDirectory.get().asFile
        val destinationDir = File(baseDir, path)
        println(">>> [DEBUG] Destination path: ${destinationDir.path}")
        return destinationDir
    }

    /**
     * Retorna o diretório de build de um projeto específico.
     */
    private fun getProjectBuildDir(project: Project, relativePath: String): File {
        return File(project.layout.buildDirectory.get().asFile, relativePath)
    }
}
