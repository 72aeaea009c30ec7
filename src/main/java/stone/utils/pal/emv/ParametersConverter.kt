/*
 * Normalises a string by encoding it to BCD with Utils.str2Bcd and decoding the whole byte array
 * back with Utils.bcd2Str, logging the input and the result at trace level under the given
 * parameter name.
 */
package stone.utils.pal.emv

import br.com.calnolio.payment.domain.utils.Utils
import stone.logger.StoneLogger

object ParametersConverter {
    private val logger = StoneLogger.getLogger("ParametersConverter")

    @JvmStatic
    fun getStringBcdValue(value: String, parameterName: String): String {
        logger.trace("getStringBcdValue(value: {}, parameterName: {})", value, parameterName)

        val bcdETC = Utils.str2Bcd(value)
        val result = Utils.bcd2Str(bcdETC, bcdETC.size)

        logger.trace("getStringBcdValue = {} -> {}", parameterName, result)
        return result
    }
}
