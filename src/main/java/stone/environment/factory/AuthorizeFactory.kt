package stone.environment.factory

import br.com.calnolio.sdk.android.transport.TransportConfigProperties
import stone.environment.Environment

/**
 * The authorisation address of each environment, from the transport settings
 * ("stone.v1.transport.<environment>.auth.payment").
 */
class AuthorizeFactory private constructor() {

    fun getEnvironment(environment: Environment) = AuthorizeEnvironment(environment)

    class AuthorizeEnvironment(private val environment: Environment) {
        fun getAuthorizationUrl(): String? =
            TransportConfigProperties.getProperty("stone.v1.transport.${environment.name.lowercase()}.auth.payment")
    }

    companion object {
        @JvmStatic
        fun getInstance() = AuthorizeFactory()
    }
}
