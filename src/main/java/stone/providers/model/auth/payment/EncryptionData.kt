/*
 * Holds an encrypted payload with its encrypted key, key derivation id and content type, all of
 * them required.
 */
package stone.providers.model.auth.payment

import stone.application.xml.enums.ContentTypeEnum

data class EncryptionData(
    val encryptionContentType: ContentTypeEnum,
    val keyDerivationId: String,
    val encryptedKey: String,
    val encryptedData: String
)
