/*
 * Initialises PAL on a new background thread, collecting any reported ErrorsEnum values. It then
 * posts the result to the main looper, so onSuccess or onError runs on the main thread, with the
 * collected errors in the exception message.
 */
package stone.application.bootloader.steps

import android.content.Context
import android.os.Handler
import android.os.Looper
import kotlin.concurrent.thread
import stone.application.enums.ErrorsEnum
import stone.facade.bootloader.SDKBootloader
import stone.utils.PalHandler

class StepPALInit(private val context: Context): SDKBootloader.Step {
    override fun execute(onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
        thread {
            val errorMsgs: MutableList<ErrorsEnum> = mutableListOf()
            val result = PalHandler.initPal(context.applicationContext, errorMsgs)

            Handler(Looper.getMainLooper()).post {
                if (result) onSuccess() else onError(
                    Exception("Error while starting SDK: $errorMsgs")
                )
            }
        }
    }
}
