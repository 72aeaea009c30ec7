package stone.facade.bootloader

/** Something run at the SDK's start that reports success or an error. */
interface SDKBootloader {
    fun execute(onSuccess: () -> Unit, onError: (Throwable) -> Unit)

    /** One step of the start. */
    interface Step : SDKBootloader
}
