/*
 * Reads a setting through the repository. The typed getter is chosen from the runtime type of the
 * config's default, and that default is returned on failure.
 */
package br.com.calnolio.selvetix.settings.client.domain

import android.content.Context
import br.com.calnolio.selvetix.settings.client.TerminalSettingsRepositoryContract
import br.com.calnolio.selvetix.settings.client.domain.model.TerminalSettingsConfig

/**
 * Typed access to the terminal settings; a missing provider or value gives the config's default.
 */
class TerminalSettingsManager(
    context: Context,
    private val repository: TerminalSettingsRepositoryContract = TerminalSettingsRepository(context.contentResolver)
) {
    /**
     * T is erased at runtime. The chosen getter returns the default's own type, which is what the
     * cast relies on.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(config: TerminalSettingsConfig<T>): T = try {
        // A default of false calls getBoolean(key, false). A default of any other type, or null,
        // skips the repository and is returned directly.
        when (val default = config.defaultValue) {
            is Boolean -> repository.getBoolean(config.key, default)
            is Int -> repository.getInt(config.key, default)
            is Long -> repository.getLong(config.key, default)
            is String -> repository.getString(config.key, default)
            else -> default
        } as T
    } catch (e: RuntimeException) {
        // Any RuntimeException from the repository ends here.
        config.defaultValue
    }
}
