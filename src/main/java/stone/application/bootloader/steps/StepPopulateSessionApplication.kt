/*
 * Fills the shared Stone.sessionApplication from the merchant data source, first creating an empty
 * SessionApplication if none exists, and reports the outcome through callbacks posted to the main
 * looper.
 */
package stone.application.bootloader.steps

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import stone.application.SessionApplication
import stone.application.enums.ErrorsEnum
import stone.facade.bootloader.SDKBootloader
import stone.logger.StoneLogger
import stone.repository.source.DataContainerMerchantDataSource
import stone.utils.Stone

class StepPopulateSessionApplication(private val merchantDataSource: DataContainerMerchantDataSource) :
    SDKBootloader.Step {

    companion object {
        internal val logger = StoneLogger.getLogger("StepPopulateSessionApplication")
    }

    override fun execute(onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
        logger.trace("execute()")
        val errorsEnum = mutableListOf<ErrorsEnum>()
        if (Stone.sessionApplication == null) {
            Stone.sessionApplication = SessionApplication()
        }

        // runBlocking holds the calling thread until the IO-dispatched population finishes, so the
        // result is known before posting. Any Exception is logged and recorded as
        // DATA_CONTAINER_INTEGRATION_ERROR instead of propagating.
        try {
            runBlocking {
                withContext(Dispatchers.IO) {
                    merchantDataSource.populateSessionApplication()
                }
            }
        } catch (e: Exception) {
            logger.error("execute", e)
            errorsEnum.add(ErrorsEnum.DATA_CONTAINER_INTEGRATION_ERROR)
        }

        // The callbacks run later on the main thread, after execute has returned.
        Handler(Looper.getMainLooper()).post {
            if (errorsEnum.isEmpty()) onSuccess() else onError(
                Exception("$errorsEnum")
            )
        }

        logger.trace("execute")
    }
}
