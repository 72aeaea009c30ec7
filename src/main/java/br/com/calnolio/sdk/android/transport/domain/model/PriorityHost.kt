package br.com.calnolio.sdk.android.transport.domain.model

/**
 * Represents a host configuration, given either as an IP or as a URL.
 *
 * @see IP for IP-based host configuration
 * @see URL for URL-based host configuration
 */
sealed class PriorityHost {

    /**
     * IP-based host configuration.
     *
     * @property domainName The domain name for the host
     * @property ip The IP address of the host
     * @property port The port number for the connection
     * @property path Optional path (default: empty)
     * @property protocol The protocol (http or https) - default is https
     */
    data class IP(
        val domainName: String,
        val ip: String,
        val port: Int,
        val path: String = "",
        val protocol: String = HTTPS_PROTOCOL
    ) : PriorityHost() {
        /**
         * The protocol is a free String, so these constants only supply the default and the one
         * alternative.
         */
        companion object {
            const val HTTPS_PROTOCOL = "https"
            const val HTTP_PROTOCOL = "http"
        }
    }

    /**
     * URL-based host configuration.
     *
     * @property url The complete URL
     */
    data class URL(
        val url: String
    ) : PriorityHost()
}
