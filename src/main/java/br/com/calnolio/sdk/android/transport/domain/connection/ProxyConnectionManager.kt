/*
 * Sends each request through a proxy. It first builds the ordinary connection to the target host,
 * then builds a second connection to a proxy host that copies its method, timeouts, callbacks and
 * headers, adds device headers, and passes the target URL as the url query. The base class holds
 * the proxy repository, so super.priorityHost and onFailure use proxy hosts, while the override
 * here returns target hosts. Only the proxy connection is returned.
 */
package br.com.calnolio.sdk.android.transport.domain.connection

import br.com.calnolio.sdk.android.infrastructure.http.connection.Connection
import br.com.calnolio.sdk.android.infrastructure.http.connection.impl.RealConnection
import br.com.calnolio.sdk.android.transport.domain.connection.model.ConnectionData
import br.com.calnolio.sdk.android.transport.domain.model.EndpointType
import br.com.calnolio.sdk.android.transport.domain.model.PriorityHost
import br.com.calnolio.sdk.android.transport.domain.repository.CommonPriorityHostRepository
import br.com.calnolio.sdk.android.transport.domain.repository.contract.PriorityHostRepository
import org.slf4j.LoggerFactory
import java.net.URL
import java.util.concurrent.TimeUnit

/**
 * proxyPriorityHostRepository goes to the base class for proxy hosts; priorityHostRepository is
 * kept here for target hosts.
 */
class ProxyConnectionManager(
    private val configBuilder: () -> ProxyConfiguration,
    proxyPriorityHostRepository: CommonPriorityHostRepository = CommonPriorityHostRepository(EndpointType.PROXY),
    private val priorityHostRepository: PriorityHostRepository,
    connectionData: ConnectionData,
    private val connectionBuilderFactory: ConnectionBuilderFactory = ConnectionBuilderFactory,
    onCreateConnection: (RealConnection.Builder) -> Unit = { },
) : ConnectionManager(
    priorityHostRepository = proxyPriorityHostRepository,
    connectionData = connectionData,
    connectionBuilderFactory = connectionBuilderFactory,
    onCreateConnection = onCreateConnection
) {
    companion object {
        private val logger = LoggerFactory.getLogger(ProxyConnectionManager::class.java.simpleName)
        const val HEADER_PROXY_APP_KEY = "X-Mamba-App"
        const val HEADER_PROXY_SERIAL_KEY = "X-Mamba-SN"
        const val HEADER_PROXY_STONECODE_KEY = "X-Stone-Code"
        const val QUERY_PROXY_URI = "url"
    }

    // Uses the target repository, and because super.createConnection calls this override, the
    // inner connection points at the target host.
    override fun priorityHost(isFallback: Boolean): PriorityHost {
        return if (isFallback) {
            priorityHostRepository.fallbackHost()
        } else {
            priorityHostRepository.priorityHost
        }
    }

    override fun createConnection(
        queries: Map<String, String>,
        headers: Map<String, String>,
        onConnectStart: () -> Unit,
        onConnectComplete: () -> Unit,
        isFallback: Boolean,
    ): Connection {
        logger.trace("createConnection()")
        val connection = super.createConnection(
            queries = queries,
            headers = headers,
            onConnectStart = onConnectStart,
            onConnectComplete = onConnectComplete,
            isFallback = isFallback
        )
        // The proxy host comes from the proxy repository held by the base class
        val priorityHost = super.priorityHost(isFallback)
        val proxyConnection = connectionBuilderFactory.getBuilder(priorityHost).apply {
            method(connection.method)
            // Timeouts read back from the built connection are passed on as milliseconds.
            connectTimeout(connection.connectTimeout, TimeUnit.MILLISECONDS)
            readTimeout(connection.readTimeout, TimeUnit.MILLISECONDS)
            onConnectStart(connection.onConnectStart)
            onConnectComplete(connection.onConnectComplete)
            // headers() may be null, in which case no headers are copied.
            connection.headers()?.forEach { (k, v) ->
                header(k, v)
            }

            // The configuration lambda is called for each connection, so every proxy request
            // carries its current values.
            configBuilder.invoke().apply {
                header(HEADER_PROXY_STONECODE_KEY, stoneCode)
                header(HEADER_PROXY_SERIAL_KEY, serialNumber)
                header(HEADER_PROXY_APP_KEY, appKey)
            }
            // The target connection's full URL is sent as the url query of the proxy request.
            query(
                QUERY_PROXY_URI,
                connection.urlConnection.url.toString()
            )
        }.also { builder ->
            if (connection.useCaches) {
                builder.useCaches()
            }
        }

        // Hostname verification uses the proxy host, not the target, since the returned connection
        // talks to the proxy.
        return proxyConnection.build().also { mConnection ->
            when (priorityHost) {
                is PriorityHost.IP -> {
                    mConnection.setHostnameVerifier(priorityHost.domainName)
                }

                is PriorityHost.URL -> {
                    mConnection.setHostnameVerifier(URL(priorityHost.url).host)
                }
            }
            logger.trace("createConnection = {}", mConnection)
        }
    }

    // Values sent as the Stone code, serial number and app key headers on every proxy connection.
    data class ProxyConfiguration(
        val stoneCode: String,
        val serialNumber: String,
        val appKey: String
    )
}
