/*
 * Mutable record of one connection attempt (timing, interface, carrier, host, abort flag), counted
 * as successful exactly when no error is set.
 */
package br.com.calnolio.sdk.android.commons.analytics.transport

data class ConnectionEvent(
    override val time: Time = Time(),
    var hasAnAvailableNetworkInterface: Boolean = false,
    override var error: Throwable? = null,
    var isAborted: Boolean = false,
    var host: String = "",
    var networkInterfaceEnum: NetworkInterfaceEnum? = null,
    var carrier: String = ""
) : TimeableEvent {
    val isSuccessful get() = error == null
}
