/*
 * Pairs the chosen authentication method with optional encryption data, which defaults to null.
 */
package stone.providers.model.auth.payment

data class AuthenticationData(
    val authenticationMode: AuthenticationMethodEnum,
    val encryptionData: EncryptionData? = null
)
