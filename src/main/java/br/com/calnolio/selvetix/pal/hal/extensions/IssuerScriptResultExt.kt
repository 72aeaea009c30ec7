package br.com.calnolio.selvetix.pal.hal.extensions

/**
 * [FINISH_CHIP_TAGS_DATA_START_INDEX] The index where the tag data begins in a string when reading a chip.
 */
private const val FINISH_CHIP_TAGS_DATA_START_INDEX = 4

/**
 * Extracts the issuer script results data from the response string.
 *
 * This function assumes that the response string is in a specific format where:
 * - The issuer script results data length is encoded as a 3-digit decimal string.
 * - The data length is followed by the data itself.
 *
 * @return the issuer script results data as a hexadecimal string.
 * @throws IndexOutOfBoundsException if the response string is too short.
 * @throws NumberFormatException if the data length cannot be parsed as an integer.
 */
fun String.extractIssuerScriptResult(): String {
    // Characters 1..3 hold a three-digit byte count, doubled to hex characters; e.g. "0" + "005"
    // gives 10 characters of data starting at index 4.
    val scriptResultValueLength = this.substring(FINISH_CHIP_TAGS_DATA_START_INDEX - 3, FINISH_CHIP_TAGS_DATA_START_INDEX).toInt() * 2
    // Right after that block sit two characters read as a decimal length, so a hex length like
    // "0A" throws NumberFormatException.
    val lenTagScriptResult = this.substring(FINISH_CHIP_TAGS_DATA_START_INDEX + scriptResultValueLength, FINISH_CHIP_TAGS_DATA_START_INDEX + scriptResultValueLength + 2)
    // The result keeps those two length characters as a prefix; with length "03" it spans 2 + 6 =
    // 8 characters.
    return this.substring(FINISH_CHIP_TAGS_DATA_START_INDEX + scriptResultValueLength, FINISH_CHIP_TAGS_DATA_START_INDEX + scriptResultValueLength + 2 + (lenTagScriptResult.toInt() * 2))
}

/**
 * Checks if the string represents zero bytes.
 *
 * @receiver the string to check.
 * @return true if the string is blank or equals "00", false otherwise.
 */
fun String.isZeroBytesIssuerScriptResults(): Boolean {
    // `or` evaluates both sides, which is harmless here because neither has side effects.
    return isNullOrBlank() or equals("00")
}
