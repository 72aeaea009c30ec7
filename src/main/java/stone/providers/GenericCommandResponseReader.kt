/*
 * Reads fixed-width fields from a command response string: the first three characters are an id,
 * the next three a numeric status, and a cursor starting at index 6 moves through the body as each
 * field is read.
 */
package stone.providers

import stone.utils.StringUtils

class GenericCommandResponseReader internal constructor(val response: String, var position: Int = 6) {
    internal fun readString(length: Int): String {
        val result = response.substring(position, position + length)
        goToIndex(length)

        return result
    }

    internal fun readLong(length: Int): Long? = readString(length).toLong()

    internal fun readInt(length: Int): Int {
        val read = readString(length)

        // Only an empty read, as with length 0, yields 0; other non-numeric text throws
        // NumberFormatException.
        return if (StringUtils.isEmpty(read)) {
            0
        } else {
            read.toInt()
        }
    }

    /**
     * "0" reads as false, and any other digit reads as true.
     */
    internal fun readBoolean(): Boolean = readString(1).toInt() != 0

    private fun goToIndex(length: Int) {
        position += length
    }

    companion object {
        internal fun id(response: String): String {
            return response.substring(0, 3)
        }

        internal fun status(response: String): Int {
            return response.substring(3, 6).toInt()
        }
    }
}
