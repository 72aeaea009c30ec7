/*
 * Staged builder contracts: registerBootSteps must be called first and returns the Builder whose
 * build yields the Bootloader.
 */
package stone.application.bootloader

import stone.facade.bootloader.SDKBootloader

interface Steps {

    interface RegisterBootSteps {
        fun registerBootSteps(vararg steps: SDKBootloader.Step): Builder
    }

    interface Builder {
        fun build(): Bootloader
    }

}
