package br.com.calnolio.sdk.android.commons.config.domain.model

/**
 * Keys the SDK signs and authorizes its requests with; the caller passes them to SdkConfiguration.init.
 */
data class SecurityKeys(
    val hmacClientKey: String,
    val hmacClientSalt: String,
    val hmacClientKeyDebug: String,
    val owlEmailKey: String,
    val qrcodeAuthorization: String,
    val qrcodeProviderId: String
)
