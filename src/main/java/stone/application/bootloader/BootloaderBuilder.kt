/*
 * Builder in two steps. registerBootSteps stores the steps, then build makes a Bootloader from
 * their count and a BootloaderFacade over them.
 */
package stone.application.bootloader

import stone.facade.bootloader.BootloaderFacade
import stone.facade.bootloader.SDKBootloader

class BootloaderBuilder : Steps.RegisterBootSteps, Steps.Builder {
    /**
     * Starts empty, so calling build without registering gives a count of zero.
     */
    private var steps: List<SDKBootloader.Step> = emptyList()

    override fun registerBootSteps(vararg steps: SDKBootloader.Step): Steps.Builder = apply { this.steps = steps.toList() }

    override fun build(): Bootloader = Bootloader(steps.size, BootloaderFacade(steps))
}
