/*
 * Reads and writes terminal settings through a ContentResolver, addressing each key with a URI
 * from UriHelper. The optional type selects plain values, feature flags ("FeatureFlag"), local and
 * remote pairs ("Value") or bulk preference writes ("Preferences"). Single-value getters query a
 * "value" column and pass the cursor to parseCursor, which reads the first row. A null provider
 * result, an empty cursor or blank text falls back to the default or to null. Typed getters parse
 * the text themselves, and getValues returns both stored copies together with the caller's
 * default.
 */
package br.com.calnolio.selvetix.settings.client.domain

import android.content.ContentResolver
import android.content.ContentValues
import android.database.Cursor
import br.com.calnolio.selvetix.settings.client.TerminalSettingsRepositoryContract
import br.com.calnolio.selvetix.settings.client.domain.helper.UriHelper
import br.com.calnolio.selvetix.settings.client.domain.model.TerminalSettingsValues

class TerminalSettingsRepository(
    private val contentResolver: ContentResolver,
    private val uriHelper: UriHelper = UriHelper()
) : TerminalSettingsRepositoryContract {

    override fun getString(
        key: String,
        defaultValue: String
    ): String {
        val uri = uriHelper.createUri(key)
        val value = contentResolver.query(
            uri,
            arrayOf("value"),
            null,
            null,
            null
        )?.let { parseCursor(it) }
        return if (value.isNullOrBlank()) {
            defaultValue
        } else {
            value
        }
    }

    override fun getInt(
        key: String,
        defaultValue: Int
    ): Int {
        val uri = uriHelper.createUri(key)
        val value = contentResolver.query(
            uri,
            arrayOf("value"),
            null,
            null,
            null
        )?.let { parseCursor(it) }
        return if (value.isNullOrBlank()) {
            defaultValue
        } else {
            // Parsing is not guarded: "42" gives 42 and blank gives defaultValue, but "4.2" or
            // "abc" throws NumberFormatException to the caller.
            value.toInt()
        }
    }

    override fun getLong(
        key: String,
        defaultValue: Long
    ): Long {
        val uri = uriHelper.createUri(key)
        val value = contentResolver.query(
            uri,
            arrayOf("value"),
            null,
            null,
            null
        )?.let { parseCursor(it) }
        return if (value.isNullOrBlank()) {
            defaultValue
        } else {
            value.toLong()
        }
    }

    override fun getBoolean(
        key: String,
        defaultValue: Boolean
    ): Boolean {
        // Booleans are addressed with the FeatureFlag type, not the plain URI used by the string
        // and number getters.
        val uri = uriHelper.createUri(key, "FeatureFlag")
        val value = contentResolver.query(
            uri,
            arrayOf("value"),
            null,
            null,
            null
        )?.let { parseCursor(it) }
        return if (value.isNullOrBlank()) {
            defaultValue
        } else {
            // toBoolean is true only for "true" in any letter case. "TRUE" gives true, while "yes"
            // or "1" give false rather than defaultValue.
            value.toBoolean()
        }
    }

    override fun getStringOrNull(key: String): String? {
        val uri = uriHelper.createUri(key)
        // Returns null both when nothing is stored and when the stored text is blank; for example,
        // " " gives null.
        return contentResolver.query(
            uri,
            arrayOf("value"),
            null,
            null,
            null
        )?.let { parseCursor(it) }?.takeIf { it.isNotBlank() }
    }

    /**
     * A non-blank, non-numeric value still throws NumberFormatException from parseInt instead of
     * returning null.
     */
    override fun getIntOrNull(key: String): Int? {
        val uri = uriHelper.createUri(key)
        return contentResolver.query(
            uri,
            arrayOf("value"),
            null,
            null,
            null
        )?.let { parseCursor(it) }?.takeIf { it.isNotBlank() }?.let { Integer.parseInt(it) }
    }

    override fun getLongOrNull(key: String): Long? {
        val uri = uriHelper.createUri(key)
        return contentResolver.query(
            uri,
            arrayOf("value"),
            null,
            null,
            null
        )?.let { parseCursor(it) }?.takeIf { it.isNotBlank() }?.let { java.lang.Long.parseLong(it) }
    }

    override fun getBooleanOrNull(key: String): Boolean? {
        val uri = uriHelper.createUri(key, "FeatureFlag")
        return contentResolver.query(
            uri,
            arrayOf("value"),
            null,
            null,
            null
        )?.let { parseCursor(it) }?.takeIf { it.isNotBlank() }?.let { it.toBoolean() }
    }

    override fun getValues(
        key: String,
        defaultValue: String
    ): TerminalSettingsValues<String> {
        val uri = uriHelper.createUri(key, "Value")
        var remoteValue: String? = null
        var localValue: String? = null
        // use closes the cursor on every path, including the early return when no row exists,
        // which leaves both values null.
        contentResolver.query(
            uri,
            arrayOf(
                "localValue",
                "remoteValue"
            ),
            null,
            null,
            null
        )?.use { cursor ->
            if (!cursor.moveToFirst()) return@use

            // If the provider omits one of the columns, only that side becomes null;
            // getColumnIndex returns -1 for an absent name.
            val configLocalValue = if (cursor.getColumnIndex("localValue") == INDEX_NOT_FOUND) {
                null
            } else {
                cursor.getString(cursor.getColumnIndex("localValue"))
            }
            localValue = configLocalValue

            val configRemoteValue = if (cursor.getColumnIndex("remoteValue") == INDEX_NOT_FOUND) {
                null
            } else {
                cursor.getString(cursor.getColumnIndex("remoteValue"))
            }
            remoteValue = configRemoteValue
        }
        return TerminalSettingsValues(localValue, remoteValue, defaultValue)
    }

    override fun setPreferences(values: Map<String, Any?>) {
        val uri = uriHelper.createUri(
            type = "Preferences"
        )
        val contentValues = ContentValues(values.size)
        // Each value is checked by its runtime type. A null, or any other type such as Double,
        // throws IllegalStateException before insert, so one bad entry stops the whole batch from
        // being written.
        values.entries.forEach {
            val value = it.value
            when (value) {
                is Boolean -> {
                    contentValues.put(it.key, value)
                }

                is String -> {
                    contentValues.put(it.key, value)
                }

                is Long -> {
                    contentValues.put(it.key, value)
                }

                is Int -> {
                    contentValues.put(it.key, value)
                }

                else -> {
                    throw IllegalStateException(
                        "Key = ${it.key} value = $value, Requested type is not supported, " +
                                "only primitive data types are supported (Bool, Int, Long, String)"
                    )
                }
            }
        }
        // All entries go to the provider in a single insert call on the Preferences URI.
        contentResolver.insert(uri, contentValues)
    }

    /**
     * Closes the cursor when it has no row, or after reading the first row's value column. A null
     * from getString is passed through unchanged.
     */
    private fun parseCursor(cursor: Cursor): String? {
        if (!cursor.moveToFirst()) {
            cursor.close()
            return null
        }
        val index = cursor.getColumnIndex("value")
        if (index == INDEX_NOT_FOUND) return null
        return cursor.getString(index).also { cursor.close() }
    }

    companion object {
        private const val INDEX_NOT_FOUND = -1
    }
}
