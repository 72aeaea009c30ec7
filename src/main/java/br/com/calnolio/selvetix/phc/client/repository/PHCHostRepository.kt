/*
 * Declares the host lookup the OkHttp adapter relies on: a priority and a fallback host per
 * service name, and a host refresh that may carry a failure reason.
 */
package br.com.calnolio.selvetix.phc.client.repository

import br.com.calnolio.selvetix.phc.client.model.EnvironmentEnum
import br.com.calnolio.selvetix.phc.client.model.RequestReasonEnum
import br.com.calnolio.selvetix.phc.client.model.ServiceHost
import br.com.calnolio.selvetix.phc.client.model.TerminalIdentifier

internal interface PHCHostRepository {
    fun configure(
        terminalIdentifier: TerminalIdentifier,
        env: EnvironmentEnum
    )

    /**
     * A null result leaves the request on its own URL host.
     */
    fun priorityHost(serviceName: String): ServiceHost?
    fun fallbackHost(serviceName: String): ServiceHost?
    fun updateHosts(reason: RequestReasonEnum? = null)
}
