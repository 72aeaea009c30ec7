/*
 * Kinds of content that an encryption payload can be tagged with.
 */
package br.com.calnolio.sdk.android.auth.payment.domain.model.request

enum class ApiEncryptionContentTypeEnum {
    PLAIN_DATA,
    SIGNED_DATA,
    ENVELOPE_DATA,
    DIGESTED_DATA,
    ENCRYPTED_DATA,
    AUTHENTICATED_DATA,
}
