package br.com.calnolio.sdk.android.transport

/**
 * Feature flags of the transport, read from its settings.
 */
object FeatureToggleConfig {
    private const val HTTP_COMPRESSION_KEY = "stone.v1.transport.feature.http-compression"

    /**
     * An absent key means false, and so does any value other than "true" in any letter case.
     */
    fun isFlagHTTPCompressionEnabled(): Boolean =
        TransportConfigProperties.getProperty(HTTP_COMPRESSION_KEY, "false").toBoolean()
}
