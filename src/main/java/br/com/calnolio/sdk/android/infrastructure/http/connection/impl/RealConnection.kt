/*
 * Wraps a URLConnection so a client can set the method, timeouts, caching and headers, and get a
 * status it can read. The nested Builder collects settings, builds the URL from either a full
 * string or protocol, ip, port and path, and adds queries. It opens the connection, gives HTTPS
 * connections a TLSv1.2 socket factory, then copies every setting onto a new RealConnection.
 * connect moves status from CONNECTING to CONNECTED or ERROR around the two callbacks, and
 * disconnect marks it CLOSED.
 */
package br.com.calnolio.sdk.android.infrastructure.http.connection.impl

import br.com.calnolio.sdk.android.commons.exceptions.http.ConnectException
import br.com.calnolio.sdk.android.infrastructure.http.connection.Connection
import br.com.calnolio.sdk.android.infrastructure.http.connection.Method
import br.com.calnolio.sdk.android.infrastructure.http.connection.Status
import br.com.calnolio.sdk.android.infrastructure.http.connection.applyQueryParams

import java.io.IOException
import java.net.HttpURLConnection
import java.net.ProtocolException
import java.net.URL
import java.net.URLConnection
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.util.concurrent.TimeUnit

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * The constructor is private, so instances come only from Builder.build, which applies every
 * setting before returning.
 */
class RealConnection private constructor(
    override val urlConnection: URLConnection
) : Connection {

    companion object {
        private val logger: Logger = LoggerFactory.getLogger("RealConnection")

        fun builder(url: String): Builder =
            Builder.URLBased(url)

        fun builder(
            ip: String,
            port: Int,
            path: String,
            protocol: String
        ): Builder =
            Builder.IPBased(ip, port, path, protocol)
    }

    /**
     * Starts at IDLE and is changed only by connect and disconnect.
     */
    override var status: Status = Status.IDLE

    override var onConnectStart: () -> Unit = {}
    override var onConnectComplete: () -> Unit = {}

    init {
        // Caching starts off; build later sets it to the Builder's useCaches value.
        urlConnection.useCaches = false
    }

    override var connectTimeout: Int
        get() = urlConnection.connectTimeout
        set(value) {
            urlConnection.connectTimeout = value
        }

    override var readTimeout: Int
        get() = urlConnection.readTimeout
        set(value) {
            urlConnection.readTimeout = value
        }

    override fun setHostnameVerifier(hostnameOverride: String) {
        (urlConnection as? HttpsURLConnection)?.let {
            // The verifier installed before this call is kept so that the wrapper can pass it the
            // override name.
            val defaultVerifier = it.hostnameVerifier
            // The session is checked against the override host instead of the requested one
            val customVerifier = HostnameVerifier { hostname, session ->
                logger.debug("hostnameVerifier: hostname = $hostname, override = $hostnameOverride")
                defaultVerifier.verify(hostnameOverride, session)
            }
            it.hostnameVerifier = customVerifier
        }
    }

    override var useCaches: Boolean
        get() = urlConnection.useCaches
        set(value) {
            urlConnection.useCaches = value
        }

    override var method: Method
        get() = (urlConnection as HttpURLConnection).requestMethod?.let { Method.valueOf(it) } ?: Method.GET
        @Throws(ProtocolException::class)
        set(value) {
            with((urlConnection as HttpURLConnection)) {
                requestMethod = value.name
                doInput = true
                // requestMethod is assigned first, so this getter reads back the new method; only
                // POST, PUT and DELETE turn output on.
                doOutput = this@RealConnection.method != Method.GET
            }
        }

    /**
     * A header set more than once is reported with its first value only.
     */
    override fun headers(): Map<String, String> = urlConnection.requestProperties.mapValues { it.value.first() }

    override fun header(name: String): String? = urlConnection.getRequestProperty(name)

    override fun header(
        name: String,
        value: String
    ) {
        urlConnection.setRequestProperty(name, value)
    }

    @Throws(ConnectException::class)
    override fun connect() {
        // Status is set before the callback, so onConnectStart already sees CONNECTING.
        status = Status.CONNECTING
        onConnectStart()
        try {
            urlConnection.connect()
            status = Status.CONNECTED
        } catch (e: Throwable) {
            status = Status.ERROR
            // Any throwable, including errors, marks the connection ERROR and is rethrown as
            // ConnectException.
            throw ConnectException(e)
        } finally {
            // Runs after both success and failure, once status is already CONNECTED or ERROR.
            onConnectComplete()
        }
    }

    override fun disconnect() {
        // Status becomes CLOSED before the underlying disconnect, so later calls skip it even if
        // this one fails.
        if (status != Status.CLOSED) {
            status = Status.CLOSED
            try {
                (urlConnection as? HttpURLConnection)?.disconnect()
            } catch (e: IllegalArgumentException) {
                // Only IllegalArgumentException is logged and swallowed; other exceptions still
                // propagate.
                logger.error(
                    "IllegalArgumentException is expected when disconnect happens when disconnected ",
                    e
                )
            }
        }
    }

    /**
     * Holds mutable settings until build; the two sealed subclasses differ only in how the base
     * URL is formed.
     */
    sealed class Builder {
        private var useCaches: Boolean = false
        private var pathSegment: String = ""
        private var method: Method = Method.GET
        /**
         * Both timeouts default to 60,000 ms, which is 60 seconds.
         */
        private var connectTimeout: Int = 60_000
        private var readTimeout: Int = 60_000
        private val headers: MutableMap<String, String> = mutableMapOf()
        /**
         * Setting a name again replaces its earlier value, and mutableMapOf keeps insertion order,
         * so queries and headers are applied in the order they were first added.
         */
        private val queries: MutableMap<String, String> = mutableMapOf()
        private var onConnectStart: () -> Unit = {}
        private var onConnectComplete: () -> Unit = {}

        fun path(segment: String): Builder {
            this.pathSegment = segment
            return this
        }

        fun method(value: Method): Builder {
            this.method = value
            return this
        }

        fun get(): Builder {
            this.method = Method.GET
            return this
        }

        fun post(): Builder {
            this.method = Method.POST
            return this
        }

        fun put(): Builder {
            this.method = Method.PUT
            return this
        }

        fun delete(): Builder {
            this.method = Method.DELETE
            return this
        }

        fun connectTimeout(value: Int, unit: TimeUnit): Builder {
            // For example, 30 with TimeUnit.SECONDS is stored as 30000.
            this.connectTimeout = convertToMilliseconds(value, unit)
            return this
        }

        fun readTimeout(timeout: Int, unit: TimeUnit): Builder {
            this.readTimeout = convertToMilliseconds(timeout, unit)
            return this
        }

        fun useCaches(): Builder {
            this.useCaches = true
            return this
        }

        fun header(name: String, value: String): Builder {
            headers[name] = value
            return this
        }

        fun query(name: String, value: String): Builder {
            queries[name] = value
            return this
        }

        fun onConnectStart(block: () -> Unit): Builder {
            this.onConnectStart = block
            return this
        }

        fun onConnectComplete(block: () -> Unit): Builder {
            this.onConnectComplete = block
            return this
        }

        private fun convertToMilliseconds(
            timeout: Int,
            unit: TimeUnit
        ) = TimeUnit.MILLISECONDS.convert(timeout.toLong(), unit).toInt()

        @Throws(IOException::class, KeyManagementException::class, NoSuchAlgorithmException::class)
        fun build(): Connection {
            val connection = when (this) {
                is IPBased -> {
                    // path and pathSegment are joined without a separator, so "/api" plus "/users"
                    // gives "/api/users".
                    URL(protocol, ip, port, path + pathSegment)
                }
                is URLBased -> {
                    URL(url + pathSegment)
                }
            }.applyQueryParams(queries).openConnection()

            if (connection is HttpsURLConnection) {
                // Initialising with nulls makes the context use the default key managers, trust
                // managers and random source.
                val sslContext: SSLContext = SSLContext.getInstance("TLSv1.2")
                sslContext.init(null, null, null)
                connection.sslSocketFactory = sslContext.socketFactory
            }

            return RealConnection(connection).apply {
                // Assigning method goes through RealConnection's setter, which also sets doInput
                // and doOutput.
                method = this@Builder.method
                connectTimeout = this@Builder.connectTimeout
                readTimeout = this@Builder.readTimeout
                useCaches = this@Builder.useCaches

                onConnectStart = this@Builder.onConnectStart
                onConnectComplete = this@Builder.onConnectComplete

                // Each header goes through setRequestProperty, so a name already on the connection
                // is replaced.
                this@Builder.headers.forEach { (name, value) ->
                    header(name, value)
                }
            }
        }

        class IPBased(val ip: String, val port: Int, val path: String, val protocol: String) :
            Builder()

        class URLBased(val url: String) : Builder()
    }
}
