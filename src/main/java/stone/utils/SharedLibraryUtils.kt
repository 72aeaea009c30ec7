/*
 * Holds one static helper, callable from Java, that walks a hex string one tag at a time.
 */
package stone.utils

object SharedLibraryUtils {
    /**
     * Reads BER-TLV hex text into a map from tag to value, both in hex; constructed tags are read
     * into the same map.
     */
    @JvmStatic
    fun getTlvAsMap(tlv: String?): Map<String, String> {
        val map = mutableMapOf<String, String>()
        var i = 0
        val hex = tlv.orEmpty()
        while (i + 4 <= hex.length) {
            var tagEnd = i + 2
            // When the low five bits are all set, more tag bytes follow, and each next byte with
            // bit 0x80 set continues the tag; for example, 9F 02 stops after 02, giving tag 9F02.
            if (hex.substring(i, i + 2).toInt(16) and 0x1F == 0x1F) {
                while (hex.substring(tagEnd, tagEnd + 2).toInt(16) and 0x80 != 0) tagEnd += 2
                tagEnd += 2
            }
            val tag = hex.substring(i, tagEnd).uppercase()
            var length = hex.substring(tagEnd, tagEnd + 2).toInt(16)
            var valueStart = tagEnd + 2
            if (length and 0x80 != 0) {
                val bytes = length and 0x7F
                length = hex.substring(valueStart, valueStart + bytes * 2).toInt(16)
                valueStart += bytes * 2
            }
            val value = hex.substring(valueStart, minOf(hex.length, valueStart + length * 2))
            map[tag] = value
            val constructed = hex.substring(i, i + 2).toInt(16) and 0x20 != 0
            // A constructed tag is stored whole as one entry and the walk then steps into its
            // value, so its children are added too; a later duplicate tag overwrites the earlier
            // one.
            i = if (constructed) valueStart else valueStart + length * 2
        }
        return map
    }
}
