/*
 * Holds the settings for one connection: timeouts in a shared time unit (default 10 and 60
 * seconds), request headers and query parameters. Default headers are built fresh for each
 * instance that doesn't pass its own, starting with an XML content type plus encoding headers
 * picked by a feature flag.
 */
package br.com.calnolio.sdk.android.transport.domain.connection.model

import br.com.calnolio.sdk.android.transport.FeatureToggleConfig
import java.util.concurrent.TimeUnit

data class ConnectionData(
    val connectTimeout: Int = DEFAULT_CONNECT_TIMEOUT,
    val readTimeout: Int = DEFAULT_READ_TIMEOUT,
    val timeUnit: TimeUnit = TimeUnit.SECONDS,
    val headers: MutableMap<String, String> = getDefaultHeaders(),
    val queries: MutableMap<String, String> = mutableMapOf()
) {
    /**
     * Replaces any earlier value for the same key, including the default headers.
     */
    fun addHeader(key: String, value: String) {
        headers[key] = value
    }

    fun addQuery(key: String, value: String) {
        queries[key] = value
    }

    companion object {
        private const val DEFAULT_CONNECT_TIMEOUT = 10
        private const val DEFAULT_READ_TIMEOUT = 60

        private fun getDefaultHeaders(): MutableMap<String, String> {
            val headers = mutableMapOf("Content-Type" to "application/xml")
            addHttpCompression(headers)
            return headers
        }

        private fun addHttpCompression(headers: MutableMap<String, String>) {
            // The flag is read only when default headers are built, so existing instances keep
            // their encoding headers if it changes later.
            if (FeatureToggleConfig.isFlagHTTPCompressionEnabled()) {
                headers["Content-Encoding"] = "gzip"
                headers["Accept-Encoding"] = "gzip"
            } else {
                headers["Accept-Encoding"] = "identity"
            }
        }
    }
}
