/*
 * Summarizes a nullable user list for logging; null or empty input gives an empty map.
 */
package stone.converter

import stone.user.UserModel

object LoggerUserModelConverter: Converter<List<UserModel>?, Map<String,String>> {
    const val STONE_CODE = "STONE_CODE"
    const val USER_MODEL_LENGTH = "USER_MODEL_LENGTH"

    override fun from(input: List<UserModel>?): Map<String,String> = when {
        !input.isNullOrEmpty() -> {
            HashMap<String,String>().also {
                // Only the first user's code is logged; the rest are only counted below.
                it[STONE_CODE] = input[0].stoneCode
                it[USER_MODEL_LENGTH] = input.size.toString()
            }
        }
        else -> emptyMap()
    }
}
