package br.com.calnolio.selvetix.settings.client.domain.model

/** A setting's key and the value used when the terminal has none. */
data class TerminalSettingsConfig<T>(val key: String, val defaultValue: T)

/** A setting as set locally and remotely, with its default. */
data class TerminalSettingsValues<T>(val localValue: T?, val remoteValue: T?, val defaultValue: T)
