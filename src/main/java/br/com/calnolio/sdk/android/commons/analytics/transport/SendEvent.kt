package br.com.calnolio.sdk.android.commons.analytics.transport

/**
 * Result of a send attempt: the connection events involved, whether a network
 * interface was available, its timing and the error, if any.
 */
data class SendEvent(
    var connectionEventList: List<ConnectionEvent> = emptyList(),
    var hasAnAvailableNetworkInterface: Boolean = false,
    override val time: Time = Time(),
    override var error: Throwable? = null
) : TimeableEvent {
    /**
     * A send counts as successful exactly when no error was recorded; connection events and
     * network availability are not consulted.
     */
    fun isSuccessful() = error == null
}
