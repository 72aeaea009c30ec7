package br.com.calnolio.selvetix.phc.client.contract

import br.com.calnolio.selvetix.phc.client.model.EnvironmentEnum
import br.com.calnolio.selvetix.phc.client.model.RequestReasonEnum
import br.com.calnolio.selvetix.phc.client.model.ServiceHost
import br.com.calnolio.selvetix.phc.client.model.TerminalIdentifier

/**
 * What the PHC host service answers: the priority and fallback host of a service, and host updates.
 */
interface PHCBinderContract {
    fun configure(terminalIdentifier: TerminalIdentifier, environmentEnum: EnvironmentEnum)
    /**
     * A null fallback is read by the wrapper as "no more hosts".
     */
    fun priorityHost(serviceName: String): ServiceHost?
    fun fallbackHost(serviceName: String): ServiceHost?
    fun updateHosts(reason: RequestReasonEnum?)
}
