/*
 * Works out which host a transport endpoint should call. In PRODUCTION the host comes from
 * phcHelper.service, looked up by a service name derived from the endpoint type and the configured
 * gateway. That result is turned into an IP-based PriorityHost whose path, and whose domain when
 * the service host has a blank name, come from the endpoint URL configured locally. In every other
 * environment, priorityHost and fallbackHost both return that configured URL unchanged. onFailure
 * passes connection and communication failures on to phcHelper.service.updateHosts, but only in
 * PRODUCTION.
 */
package br.com.calnolio.sdk.android.transport.domain.repository

import br.com.calnolio.selvetix.phc.client.PHCHelper
import br.com.calnolio.selvetix.phc.client.model.RequestReasonEnum
import br.com.calnolio.selvetix.phc.client.model.ServiceHost
import br.com.calnolio.selvetix.phc.client.model.error.NoMoreHostsException
import br.com.calnolio.sdk.android.commons.config.SdkConfiguration
import br.com.calnolio.sdk.android.commons.config.domain.environment.AcquirerGateway
import br.com.calnolio.sdk.android.commons.domain.EnvironmentEnum
import br.com.calnolio.sdk.android.environment.data.EnvironmentRepository
import br.com.calnolio.sdk.android.environment.di.EnvironmentComponent
import br.com.calnolio.sdk.android.transport.domain.di.TransportComponent
import br.com.calnolio.sdk.android.transport.domain.model.EndpointType
import br.com.calnolio.sdk.android.transport.domain.model.PriorityHost
import br.com.calnolio.sdk.android.transport.domain.model.PriorityHostFailureTypeEnum
import br.com.calnolio.sdk.android.transport.domain.repository.contract.PriorityHostRepository
import java.net.URL
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * endpointType is fixed per instance, so each endpoint needs its own repository, while the other
 * dependencies default to shared component instances.
 */
class CommonPriorityHostRepository(
    private val endpointType: EndpointType,
    private val transportConfigRepository: TransportConfigRepository = TransportComponent.transportConfigRepository,
    private val environmentRepository: EnvironmentRepository = EnvironmentComponent.environmentRepository,
    private val phcHelper: PHCHelper = PHCHelper.getInstance()
) : PriorityHostRepository {

    companion object {
        private val logger: Logger = LoggerFactory.getLogger("CommonPriorityHostRepository")
    }

    /**
     * Being a getter, this re-reads the environment and queries again on every access, so nothing
     * is cached here.
     */
    override val priorityHost: PriorityHost get() =
        when (environmentRepository.environment) {
            EnvironmentEnum.PRODUCTION -> getPriorityHostFromPhc()
            else -> getLocalPriorityHost()
        }

    override fun fallbackHost(): PriorityHost =
        when (environmentRepository.environment) {
            EnvironmentEnum.PRODUCTION -> getFallbackPriorityHostFromPhc()
            else -> getLocalPriorityHost()
        }

    /**
     * Outside PRODUCTION nothing is reported, because hosts there come only from local
     * configuration. The mapping below is an exhaustive when, so a new failure type needs a branch
     * here.
     */
    override fun onFailure(priorityHostFailureTypeEnum: PriorityHostFailureTypeEnum) {
        if (environmentRepository.environment == EnvironmentEnum.PRODUCTION) {
            val requestReason = when (priorityHostFailureTypeEnum) {
                PriorityHostFailureTypeEnum.CONNECTION -> RequestReasonEnum.CONNECTION_FAILURE
                PriorityHostFailureTypeEnum.COMMUNICATION -> RequestReasonEnum.COMMUNICATION_FAILURE
            }
            phcHelper.service.updateHosts(requestReason)
        }
    }

    /**
     * No try here, unlike the fallback path, so exceptions from the priority lookup reach the
     * caller, while a null result still resolves to the local URL through makeServiceHost.
     */
    private fun getPriorityHostFromPhc(): PriorityHost =
        makeServiceHost(phcHelper.service.priorityHost(getServiceName()))

    // Running out of hosts is propagated; any other failure falls back to the locally configured host.
    private fun getFallbackPriorityHostFromPhc(): PriorityHost = try {
        makeServiceHost(phcHelper.service.fallbackHost(getServiceName()))
    } catch (ex: NoMoreHostsException) {
        throw ex
    } catch (ex: Throwable) {
        logger.error("${"getFallbackPriorityHostFromPhc"}: $ex happened in  phcHelper.service.fallbackHost")
        getLocalPriorityHost()
    }

    private fun makeServiceHost(serviceHost: ServiceHost?): PriorityHost =
        serviceHost?.let {
            val endpointUrl = URL(transportConfigRepository.get(endpointType))
            PriorityHost.IP(
                domainName = if (serviceHost.name.isBlank()) endpointUrl.host else serviceHost.name,
                ip = serviceHost.ip,
                port = serviceHost.port,
                path = endpointUrl.path
            )
        } ?: getLocalPriorityHost()

    /**
     * Returns the configured string as-is, which is empty when no property matches the key.
     */
    private fun getLocalPriorityHost() = PriorityHost.URL(transportConfigRepository.get(endpointType))

    /**
     * Only CAPTURE, CANCELLATION and PAYMENT choose their name by gateway; the other types use one
     * name regardless. The when is exhaustive, so adding an EndpointType requires a branch here.
     */
    private fun getServiceName(): String =
        when (endpointType) {
            EndpointType.CAPTURE -> when {
                SdkConfiguration.gateway == AcquirerGateway.STONE -> "authorizer-capture"
                else -> "capture_pagar_me"
            }
            EndpointType.CANCELLATION -> when {
                SdkConfiguration.gateway == AcquirerGateway.STONE -> "authorizer-cancellation"
                else -> "cancellation_pagar_me"
            }
            EndpointType.PROBE -> "authorizer-probe"
            EndpointType.INVOICE -> "authorizer-qrcode"
            EndpointType.PAYMENT -> when {
                SdkConfiguration.gateway == AcquirerGateway.STONE -> "authorizer"
                else -> "authorizer_pagar_me"
            }
            EndpointType.PROXY -> "tms-poiproxy"
            EndpointType.ACTIVATION -> "tms-poiactivation-v1-activation"
            EndpointType.DATETIME -> "tms-poiactivation-v1-datetime"
            EndpointType.POI_REPORT -> "tms-poireport-v2"
        }

}
