/*
 * Flattens a nullable error list into a logging map; null or empty input gives an empty map.
 */
package stone.converter

import stone.application.enums.ErrorsEnum

object LoggerErrorListConverter: Converter<List<ErrorsEnum>?, Map<String,String>> {

    const val KEY_ERROR = "ERROR"

    override fun from(input: List<ErrorsEnum>?): Map<String,String> = when {
        !input.isNullOrEmpty() -> {
            // Errors A and B give ERROR mapped to A_B.
            mapOf(Pair(KEY_ERROR, input.joinToString("_")))
        }
        else -> emptyMap()
    }
}
