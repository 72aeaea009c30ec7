/*
 * Initialises SecurityWrapper synchronously with the application context, calling onSuccess on the
 * caller's thread, or onError with any Exception that init throws.
 */
package stone.application.bootloader.steps

import android.content.Context
import stone.encryption.SecurityWrapper
import stone.facade.bootloader.SDKBootloader

class StepSecurityWrapperInit(private val context: Context) : SDKBootloader.Step {

    override fun execute(onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
        try {
            SecurityWrapper.init(context.applicationContext)
            onSuccess()
        } catch (e: Exception) {
            onError(e)
        }
    }
}
