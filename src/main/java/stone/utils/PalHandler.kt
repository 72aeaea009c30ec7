/*
 * Wraps PAL start-up and access. initPal initializes PAL once and turns failure codes into entries
 * in the caller's error list. getSystemConfigProvider hands out the provider only after
 * initialization has succeeded.
 */
package stone.utils

import android.content.Context
import br.com.calnolio.pay.core.PAL
import br.com.calnolio.pay.core.SystemConfigProvider
import br.com.calnolio.payment.domain.exception.PalException
import stone.application.enums.ErrorsEnum
import stone.logger.StoneLogger

object PalHandler {
    private val logger = StoneLogger.getLogger("PalHandler")

    /**
     * Method to access SystemConfiguration after PAL initialization successfully.
     */
    fun getSystemConfigProvider(): SystemConfigProvider? {
        // Before initialization no provider is requested and null is returned; a PalException on
        // lookup also becomes null after logging.
        if (PAL.isInitialized()) {
            return try {
                PAL.getSystemConfigProvider()
            } catch (ex: PalException) {
                logger.error(ex.localizedMessage, ex)
                null
            }
        }
        return null
    }

    /**
     * Method to initialize PAL.
     */
    fun initPal(context: Context, errorsList: MutableList<ErrorsEnum>): Boolean {
        // When PAL is already initialized nothing runs and true is returned, so repeated calls are
        // harmless.
        if (PAL.isInitialized().not()) {
            val errorCode = PAL.initialize(context)
            // A nonzero code appends exactly one error to the caller's list and returns false.
            if (errorCode != 0) {
                // -108: device is not supported by PAL
                if (errorCode == -108) {
                    errorsList.add(ErrorsEnum.DEVICE_NOT_COMPATIBLE)
                } else {
                    logger.error("Error initializing PAL: $errorCode")
                    errorsList.add(ErrorsEnum.UNKNOWN_ERROR)
                }
                return false
            }
        }
        return true
    }
}
