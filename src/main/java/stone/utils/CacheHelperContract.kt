/*
 * Stores Long, String and Boolean values by key, and each reader returns a non-null value of its
 * own type.
 */
package stone.utils

/** Key-value cache that survives restarts. */
interface CacheHelperContract {
    fun save(key: String, value: Long)
    fun save(key: String, value: String)
    fun save(key: String, value: Boolean)
    fun readString(key: String): String
    fun readLong(key: String): Long
    fun readBoolean(key: String): Boolean
}
