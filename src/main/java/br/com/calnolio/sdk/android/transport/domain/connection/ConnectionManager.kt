/*
 * Builds outgoing HTTP connections from a host chosen by a PriorityHostRepository plus the shared
 * ConnectionData. createConnection asks priorityHost for the primary or fallback host and gets a
 * builder for it. It sets POST and the stored timeouts, adds stored then per-call headers and
 * queries, and lets the onCreateConnection hook adjust the builder before building. addHeader and
 * addQuery change the shared ConnectionData, so they shape every later connection, and onFailure
 * reports a failure kind back to the same repository.
 */
package br.com.calnolio.sdk.android.transport.domain.connection

import br.com.calnolio.sdk.android.infrastructure.http.connection.Connection
import br.com.calnolio.sdk.android.infrastructure.http.connection.impl.RealConnection
import br.com.calnolio.sdk.android.transport.domain.connection.model.ConnectionData
import br.com.calnolio.sdk.android.transport.domain.model.PriorityHost
import br.com.calnolio.sdk.android.transport.domain.model.PriorityHostFailureTypeEnum
import br.com.calnolio.sdk.android.transport.domain.repository.contract.PriorityHostRepository
import org.slf4j.LoggerFactory
import java.net.URL

open class ConnectionManager(
    private val priorityHostRepository: PriorityHostRepository,
    private val connectionData: ConnectionData,
    private val connectionBuilderFactory: ConnectionBuilderFactory = ConnectionBuilderFactory,
    private val onCreateConnection: (RealConnection.Builder) -> Unit = { },
) {
    companion object {
        private val logger = LoggerFactory.getLogger("ConnectionFactory")
    }

    open fun createConnection(
        queries: Map<String, String> = emptyMap(),
        headers: Map<String, String> = emptyMap(),
        onConnectStart: () -> Unit = { },
        onConnectComplete: () -> Unit = { },
        isFallback: Boolean = false,
    ): Connection {
        logger.trace("createConnection()")

        logger.debug("ConnectionManager - createConnection")
        // Called virtually, so a subclass override decides which host is used here.
        val priorityHost = priorityHost(isFallback)
        val data = connectionBuilderFactory.getBuilder(priorityHost).apply {
            post()
            connectTimeout(connectionData.connectTimeout, connectionData.timeUnit)
            readTimeout(connectionData.readTimeout, connectionData.timeUnit)
            onConnectStart(onConnectStart)
            onConnectComplete(onConnectComplete)
        }
        connectionData.headers.forEach { (k, v) ->
            data.header(k, v)
        }

        connectionData.queries.forEach { (k, v) ->
            data.query(k, v)
        }
        headers.forEach { (k, v) ->
            data.header(k, v)
        }

        queries.forEach { (k, v) ->
            data.query(k, v)
        }

        // Runs after all headers and queries are set and before build, so the hook sees and can
        // change the finished builder.
        onCreateConnection.invoke(data)

        logger.debug("ConnectionManager - connectionEvent: ()")
        val connection = data.build()
        // For an IP host the certificate is checked against its domain name rather than the
        // address; for a URL host, against the host part of the URL.
        when (priorityHost) {
            is PriorityHost.IP -> {
                connection.setHostnameVerifier(priorityHost.domainName)
            }

            is PriorityHost.URL -> {
                connection.setHostnameVerifier(URL(priorityHost.url).host)
            }
        }

        logger.debug("Host: ${connection.header("Host")}")
        logger.debug("Target Connection: ${connection.urlConnection.url}")

        return connection
    }

    fun onFailure(priorityHostFailureTypeEnum: PriorityHostFailureTypeEnum) {
        priorityHostRepository.onFailure(priorityHostFailureTypeEnum)
    }

    // Changes the shared ConnectionData, so it applies to connections created later, not to ones
    // already built.
    fun addHeader(key: String, value: String) {
        connectionData.addHeader(key, value)
    }

    fun addQuery(key: String, value: String) {
        connectionData.addQuery(key, value)
    }

    // Fallback takes fallbackHost() from the repository, otherwise its current priorityHost.
    protected open fun priorityHost(isFallback: Boolean): PriorityHost {
        return if (isFallback) {
            priorityHostRepository.fallbackHost()
        } else {
            priorityHostRepository.priorityHost
        }
    }
}
