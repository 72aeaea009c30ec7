/*
 * Declares the terminal settings' typed reads by key, the local/remote/default view of a string
 * setting, and a bulk write.
 */
package br.com.calnolio.selvetix.settings.client

import br.com.calnolio.selvetix.settings.client.domain.model.TerminalSettingsValues

/** Reads and writes the terminal's settings. */
interface TerminalSettingsRepositoryContract {
    /**
     * The caller supplies the fallback value and must pick the getter that matches the stored
     * type.
     */
    fun getString(key: String, defaultValue: String): String
    fun getInt(key: String, defaultValue: Int): Int
    fun getLong(key: String, defaultValue: Long): Long
    fun getBoolean(key: String, defaultValue: Boolean): Boolean
    fun getStringOrNull(key: String): String?
    fun getIntOrNull(key: String): Int?
    fun getLongOrNull(key: String): Long?
    fun getBooleanOrNull(key: String): Boolean?
    fun getValues(key: String, defaultValue: String): TerminalSettingsValues<String>
    /**
     * Keys map to new values of any type, and null is allowed.
     */
    fun setPreferences(values: Map<String, Any?>)
}
