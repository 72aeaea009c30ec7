package br.com.calnolio.selvetix.phc.client

import br.com.calnolio.selvetix.phc.client.contract.PHCBinderContract
import br.com.calnolio.selvetix.phc.client.model.RequestReasonEnum
import br.com.calnolio.selvetix.phc.client.model.ServiceHost
import br.com.calnolio.selvetix.phc.client.model.error.NoMoreHostsException

/**
 * Asks whichever service the helper holds at call time. A fallback the service cannot give means
 * the service has no more hosts.
 */
class PHCHostRepositoryWrapper(private val service: () -> PHCBinderContract?) {
    /**
     * The service is fetched on every call, so a rebound service is used; with none, this answers
     * null and updateHosts does nothing.
     */
    fun priorityHost(serviceName: String): ServiceHost? = service()?.priorityHost(serviceName)

    fun fallbackHost(serviceName: String): ServiceHost =
        service()?.fallbackHost(serviceName) ?: throw NoMoreHostsException(serviceName)

    fun updateHosts(reason: RequestReasonEnum? = null) {
        service()?.updateHosts(reason)
    }
}
