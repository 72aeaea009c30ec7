package stone.facade.bootloader

/**
 * Runs the steps one after the other: each success is reported and starts the next step; the
 * first error is reported and ends the run.
 */
class BootloaderFacade(private val steps: List<SDKBootloader.Step>) : SDKBootloader {

    override fun execute(onSuccess: () -> Unit, onError: (Throwable) -> Unit) = run(0, onSuccess, onError)

    private fun run(index: Int, onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
        // Past the last step nothing more happens. An empty list reports neither success nor an
        // error.
        if (index == steps.size) return
        // onSuccess fires once per step, not once at the end. The next step starts only from this
        // step's success callback, so a step that never calls back stops the run there.
        steps[index].execute(onSuccess = {
            onSuccess()
            run(index + 1, onSuccess, onError)
        }, onError = onError)
    }
}
