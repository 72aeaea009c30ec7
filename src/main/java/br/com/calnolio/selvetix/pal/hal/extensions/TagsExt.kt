package br.com.calnolio.selvetix.pal.hal.extensions

/**
 * [FINISH_CHIP_TAGS_DATA_START_INDEX] The index where the tag data begins in a string when reading a chip.
 */
private const val FINISH_CHIP_TAGS_DATA_START_INDEX = 4

/**
 * [CHIP_TAGS_DATA_INDEX] The index where the tag data begins in a GOC response.
 */
private const val CHIP_TAGS_DATA_INDEX = 45

/**
 * [CARD_TAGS_DATA_INDEX] The index where the tag data begins in a GCR response.
 */
private const val CARD_TAGS_DATA_INDEX = 345

/**
 * Prefixes the string with its length in bytes (half the character count), padded with zeros to a length of 3.
 *
 * @receiver the string to prefix.
 * @return the prefixed string.
 */
fun String.prefixWithLen(): String = ((length / 2).toString().padStart(3, '0')) + this

/**
 * Extracts the tags data from the response string based on the specified command.
 *
 * @receiver the response string.
 * @param cmd the command used to generate the response.
 * @return the tags data as a hexadecimal string, or null if it cannot be extracted.
 */
fun String?.extractTags(cmd: String): String? {
    fun extractFnc(resp: String?): String? = if (resp == null) null else try {
        // Characters 1..3 give the byte count, so "0002AABB" yields dataLen 4 and the tags "AABB".
        val dataLen = resp.substring(1, 4).toInt() * 2
        // An index past the end becomes null through the catch below, but a non-numeric length
        // still throws NumberFormatException.
        resp.substring(FINISH_CHIP_TAGS_DATA_START_INDEX, FINISH_CHIP_TAGS_DATA_START_INDEX + dataLen)
    } catch (e: IndexOutOfBoundsException) {
        null
    }

    fun extractGoc(resp: String?): String? = try {
        // Skips the fixed 45-character header and drops the 3 trailing characters; a response of
        // exactly 45 characters yields an empty string, not null.
        resp?.substring(CHIP_TAGS_DATA_INDEX)?.dropLast(3)
    } catch (e: IndexOutOfBoundsException) {
        null
    }

    fun extractGcr(resp: String?): String? = try {
        // Everything from index 345 on is tag data; a shorter response yields null.
        resp?.substring(CARD_TAGS_DATA_INDEX)
    } catch (e: IndexOutOfBoundsException) {
        null
    }

    // Command names are matched case-sensitively, and an unknown command throws even when the
    // receiver is null.
    return when (cmd) {
        "FNC" -> extractFnc(this)
        "GOC" -> extractGoc(this)
        "GCR" -> extractGcr(this)
        else -> throw UnsupportedOperationException("Command $cmd is not supported to extract tags")
    }
}
