/*
 * Lists the authentication methods that an AuthenticationData can carry.
 */
package stone.providers.model.auth.payment

enum class AuthenticationMethodEnum {
    BYPASS,
    OFFLINE_PIN,
    ONLINE_PIN,
    PAPER_SIGNATURE,
    SIGNATURE_CAPTURE
}
