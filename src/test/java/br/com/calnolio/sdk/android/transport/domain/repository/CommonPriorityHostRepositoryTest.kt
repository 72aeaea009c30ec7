/*
 * Tests how CommonPriorityHostRepository chooses the payment host. In production it takes the IP
 * and port from the PHC service and keeps the host name and path from the configured URL. A
 * missing fallback host raises NoMoreHostsException, and a communication failure asks the service
 * to update its hosts. In any other environment the configured URL is used as it is, and the
 * service is never called.
 */
package br.com.calnolio.sdk.android.transport.domain.repository

import br.com.calnolio.selvetix.datacontainer.api.ApiProvider
import br.com.calnolio.selvetix.datacontainer.api.installDataContainer
import br.com.calnolio.selvetix.phc.client.PHCHelper
import br.com.calnolio.selvetix.phc.client.contract.PHCBinderContract
import br.com.calnolio.selvetix.phc.client.model.EnvironmentEnum
import br.com.calnolio.selvetix.phc.client.model.RequestReasonEnum
import br.com.calnolio.selvetix.phc.client.model.ServiceHost
import br.com.calnolio.selvetix.phc.client.model.TerminalIdentifier
import br.com.calnolio.selvetix.phc.client.model.error.NoMoreHostsException
import br.com.calnolio.sdk.android.environment.data.EnvironmentRepository
import br.com.calnolio.sdk.android.transport.TransportConfigProperties
import br.com.calnolio.sdk.android.transport.domain.model.EndpointType
import br.com.calnolio.sdk.android.transport.domain.model.PriorityHost
import br.com.calnolio.sdk.android.transport.domain.model.PriorityHostFailureTypeEnum
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommonPriorityHostRepositoryTest {
    /**
     * Logs in order each service name asked for and each host update reason.
     */
    private val asked = mutableListOf<String>()
    private val helper = PHCHelper().apply {
        _service = object : PHCBinderContract {
            override fun configure(terminalIdentifier: TerminalIdentifier, environmentEnum: EnvironmentEnum) = Unit
            override fun priorityHost(serviceName: String) = ServiceHost("", "127.0.0.1", 8443).also { asked += serviceName }
            override fun fallbackHost(serviceName: String): ServiceHost? = null
            override fun updateHosts(reason: RequestReasonEnum?) { asked += "update:$reason" }
        }
    }

    /**
     * Sets the payment URL for the given environment and builds the repositories on a data
     * container whose environment is that name in upper case, for example "PRODUCTION".
     */
    private fun repository(environment: String): CommonPriorityHostRepository {
        TransportConfigProperties.setProperty("stone.v1.transport.$environment.auth.payment", "https://localhost/v2/pay")
        val environmentRepository = EnvironmentRepository(ApiProvider(installDataContainer(environment = environment.uppercase())))
        return CommonPriorityHostRepository(EndpointType.PAYMENT, TransportConfigRepository(environmentRepository), environmentRepository, helper)
    }

    @Test
    fun productionTakesItsHostsFromThePhcService() {
        val repository = repository("production")

        // Host name "localhost" and path "/v2/pay" come from the URL; the IP and port 8443 come
        // from the service.
        assertEquals(PriorityHost.IP("localhost", "127.0.0.1", 8443, "/v2/pay"), repository.priorityHost)
        // The service has no fallback host, so this must throw.
        assertThrows(NoMoreHostsException::class.java) { repository.fallbackHost() }
        repository.onFailure(PriorityHostFailureTypeEnum.COMMUNICATION)
        // "authorizer" is the service name used for the payment endpoint; a COMMUNICATION failure
        // is passed on as COMMUNICATION_FAILURE.
        assertEquals(listOf("authorizer", "update:COMMUNICATION_FAILURE"), asked)
    }

    @Test
    fun otherEnvironmentsUseTheConfiguredUrl() {
        val repository = repository("sandbox")

        // Outside production the configured URL is returned unchanged, both as the priority host
        // and as the fallback.
        assertEquals(PriorityHost.URL("https://localhost/v2/pay"), repository.priorityHost)
        assertEquals(PriorityHost.URL("https://localhost/v2/pay"), repository.fallbackHost())
        repository.onFailure(PriorityHostFailureTypeEnum.CONNECTION)
        // A failure here must not reach the service, so nothing is logged.
        assertEquals(emptyList<String>(), asked)
    }
}
