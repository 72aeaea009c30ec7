/*
 * Looks up the authorization URL of an environment in the transport settings. One shared factory
 * hands out a per-environment lookup object.
 */
package stone.environment.factory

import br.com.calnolio.sdk.android.transport.TransportConfigProperties
import br.com.calnolio.sdk.android.transport.domain.model.EndpointType
import stone.environment.Environment

/**
 * Where authorizations go in each environment: the payment endpoint of the transport settings
 * (stone.v1.transport.<environment>.auth.payment).
 */
class AuthorizeFactory private constructor() {

    class AuthorizeEnvironment(private val environment: Environment) {
        /**
         * For example, STAGING reads stone.v1.transport.staging.<payment id>, and INTERNAL_HOMOLOG
         * reads internal-homolog. A missing key yields an empty string.
         */
        fun getAuthorizationUrl(): String = TransportConfigProperties.getProperty(
            "stone.v1.transport.${environment.name.lowercase().replace('_', '-')}.${EndpointType.PAYMENT.id}", ""
        )
    }

    fun getEnvironment(environment: Environment) = AuthorizeEnvironment(environment)

    companion object {
        private val instance = AuthorizeFactory()

        @JvmStatic
        fun getInstance() = instance
    }
}
