/*
 * Runs boot through a BootloaderFacade and merges its callbacks into one outcome: each success
 * callback bumps a counter, and the caller's onSuccess fires only when that counter equals
 * numberOfSteps and no error was seen, while each error is forwarded at once.
 */
package stone.application.bootloader

import stone.facade.bootloader.BootloaderFacade
import stone.facade.bootloader.SDKBootloader
import stone.logger.StoneLogger
import stone.utils.extensions.performsAvoidingExceptions

class Bootloader(
    private val numberOfSteps: Int,
    private val bootloaderFacade: BootloaderFacade
) : SDKBootloader {

    private var amountCompletedSteps: Int = 0
    private var withError: Boolean = false

    override fun execute(onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
        handleExecutionSteps(onSuccess, onError)
    }

    private fun handleExecutionSteps(onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
        logger.performsAvoidingExceptions(
            {
                bootloaderFacade.execute(
                    onSuccess = { handleStepSuccess(onSuccess) },
                    onError = { (handleStepError(onError, it)) })

            }, onError)
    }

    private fun handleStepSuccess(instruction: () -> Unit) {
        amountCompletedSteps++
        if (allCompletedSteps()) instruction()
    }

    private fun handleStepError(instruction: (Throwable) -> Unit, error: Throwable) {
        withError = true
        instruction(error)
    }

    /**
     * With numberOfSteps 3, two successes do nothing, the third runs onSuccess, and a fourth gives
     * 4, not 3, so nothing runs. Neither field is ever reset, so any error blocks onSuccess for
     * this instance.
     */
    private fun allCompletedSteps() =
        amountCompletedSteps == numberOfSteps && !withError

    companion object {
        private val logger = StoneLogger.getLogger("TransactionProvider")
        fun builder(): Steps.RegisterBootSteps {
            return BootloaderBuilder()
        }
    }
}
