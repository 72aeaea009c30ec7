package br.com.calnolio.sdk.android.transport

import java.util.Properties

/**
 * Transport settings, keyed "<gateway>.v1.transport.<environment>.<endpoint id>" with the endpoint
 * URL as value, loaded from transport.properties on the class path when there is one.
 */
object TransportConfigProperties : Properties() {
    /**
     * With no class loader or no resource, the object stays empty and every lookup falls back to
     * null or its default.
     */
    init {
        TransportConfigProperties::class.java.classLoader?.getResourceAsStream("transport.properties")?.use { load(it) }
    }
}
