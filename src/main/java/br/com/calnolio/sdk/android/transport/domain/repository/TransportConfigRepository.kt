/*
 * Maps an endpoint type to its configured URL string. It builds a dotted property key from a
 * prefix chosen by gateway, a version, the module name, the current environment's id and the
 * endpoint's id, then reads that key from TransportConfigProperties with an empty default.
 */
package br.com.calnolio.sdk.android.transport.domain.repository

import br.com.calnolio.sdk.android.commons.config.SdkConfiguration
import br.com.calnolio.sdk.android.commons.config.domain.environment.AcquirerGateway
import br.com.calnolio.sdk.android.commons.domain.EnvironmentEnum
import br.com.calnolio.sdk.android.environment.data.EnvironmentRepository
import br.com.calnolio.sdk.android.transport.TransportConfigProperties
import br.com.calnolio.sdk.android.transport.domain.model.EndpointType

class TransportConfigRepository(
    private val environmentRepository: EnvironmentRepository
) {

    companion object {
        private const val MODULE = "transport"
        private const val PREFIX = "stone"
        private const val PREFIX_PAGARME = "pagarme"
        private const val VERSION = "v1"
    }

    /**
     * The environment is read on each call, so the key follows any environment change, and a
     * missing property yields "".
     */
    operator fun get(endpointType: EndpointType): String =
        TransportConfigProperties.getProperty(
            makePropertyKey(
                endpointType = endpointType,
                environment = environmentRepository.environment
            ),
            ""
        )

    /**
     * Example: the STONE gateway in SANDBOX with endpoint id x gives
     * "stone.v1.transport.sandbox.x". Any other gateway is allowed only in PRODUCTION and throws
     * IllegalAccessError otherwise, which is an Error and is not caught by catch (Exception). Even
     * then, only PAYMENT, CANCELLATION and CAPTURE switch to the pagarme prefix.
     */
    private fun makePropertyKey(endpointType: EndpointType, environment: EnvironmentEnum): String {
        return when {
            SdkConfiguration.gateway == AcquirerGateway.STONE -> {
                "$PREFIX.$VERSION.$MODULE.${getEnvironmentId(environment)}.${endpointType.id}"
            }
            else -> {
                if (environment != EnvironmentEnum.PRODUCTION) {
                    throw IllegalAccessError("Gateway Pagar-me not working in ambient ${environment.name}")
                }
                when (endpointType) {
                    EndpointType.PAYMENT,
                    EndpointType.CANCELLATION,
                    EndpointType.CAPTURE -> {
                        "$PREFIX_PAGARME.$VERSION.$MODULE.${getEnvironmentId(environment)}.${endpointType.id}"
                    }

                    else -> {
                        "$PREFIX.$VERSION.$MODULE.${getEnvironmentId(environment)}.${endpointType.id}"
                    }
                }
            }
        }
    }

    /**
     * The returned ids become the environment segment of the property key, so they must match the
     * property names exactly.
     */
    private fun getEnvironmentId(environment: EnvironmentEnum): String =
        when (environment) {
            EnvironmentEnum.PRODUCTION -> "production"
            EnvironmentEnum.CERTIFICATION -> "certification"
            EnvironmentEnum.SANDBOX -> "sandbox"
            EnvironmentEnum.INTERNAL_HOMOLOG -> "internal-homolog"
            EnvironmentEnum.STAGING -> "staging"
        }

}
