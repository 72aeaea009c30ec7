/*
 * Koin definition producing a Bootloader with three boot steps, which take a merchant data source
 * and Context from the container.
 */
package stone.di

import org.koin.dsl.module
import stone.application.bootloader.Bootloader
import stone.application.bootloader.steps.StepPALInit
import stone.application.bootloader.steps.StepPopulateSessionApplication
import stone.application.bootloader.steps.StepSecurityWrapperInit

val bootloaderModule = module {

    // A factory rather than a single, so each injection builds a new Bootloader and new step
    // instances.
    factory {
        Bootloader
            .builder()
            .registerBootSteps(
                StepPopulateSessionApplication(merchantDataSource = get()),
                StepPALInit(context = get()),
                StepSecurityWrapperInit(context = get())
            )
            .build()
    }
}
