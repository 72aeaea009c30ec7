package br.com.calnolio.sdk.android.auth.payment.domain.model.request

/**
 * The app that starts the payment.
 */
interface ApiAppInfo {
    val internalName: String
    val version: String
    val packageName: String
}

interface ApiMerchantInfo {
    val id: String
    /**
     * Only the short name is optional; the id must always be supplied.
     */
    val shortName: String?
}

interface ApiPinPadInfo {
    val manufacturer: String
    val model: String
    val serialNumber: String
    val versionNumber: String
}

/**
 * The enciphered PIN block and the key that enciphers it.
 */
interface ApiEncryptionData {
    /**
     * The content type is an enum rather than text, so only known values can be sent.
     */
    val encryptionContentType: ApiEncryptionContentTypeEnum
    val keyDerivationId: String
    val encryptedKey: String
    val encryptedData: String
}
