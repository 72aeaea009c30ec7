/*
 * Turns a PriorityHost into a RealConnection builder: IP hosts pass ip, port, path and protocol
 * separately, and URL hosts pass their one url.
 */
package br.com.calnolio.sdk.android.transport.domain.connection

import br.com.calnolio.sdk.android.infrastructure.http.connection.impl.RealConnection
import br.com.calnolio.sdk.android.transport.domain.model.PriorityHost

/**
 * A connection builder aimed at the given host.
 */
object ConnectionBuilderFactory {
    /**
     * This when has no else branch, so a new PriorityHost subtype needs a branch here.
     */
    fun getBuilder(priorityHost: PriorityHost): RealConnection.Builder = when (priorityHost) {
        is PriorityHost.IP -> RealConnection.builder(priorityHost.ip, priorityHost.port, priorityHost.path, priorityHost.protocol)
        is PriorityHost.URL -> RealConnection.builder(priorityHost.url)
    }
}
