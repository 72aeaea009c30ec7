package br.com.calnolio.sdk.android.transport.domain.request

import br.com.calnolio.selvetix.datacontainer.api.ApiProvider
import br.com.calnolio.selvetix.datacontainer.api.installDataContainer
import br.com.calnolio.selvetix.phc.client.PHCHelper
import br.com.calnolio.sdk.android.commons.analytics.transport.ConnectionEvent
import br.com.calnolio.sdk.android.commons.exceptions.http.ConnectException
import br.com.calnolio.sdk.android.environment.data.EnvironmentRepository
import br.com.calnolio.sdk.android.infrastructure.connectivity.Connectivity
import br.com.calnolio.sdk.android.transport.TransportConfigProperties
import br.com.calnolio.sdk.android.transport.domain.connection.ConnectionManager
import br.com.calnolio.sdk.android.transport.domain.connection.model.ConnectionData
import br.com.calnolio.sdk.android.transport.domain.model.EndpointType
import br.com.calnolio.sdk.android.transport.domain.repository.CommonPriorityHostRepository
import br.com.calnolio.sdk.android.transport.domain.repository.TransportConfigRepository
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HttpTest {

    /**
     * The sandbox datetime property must be set before the repositories are built so that
     * CommonPriorityHostRepository finds this URL as its host; installDataContainer stores SANDBOX
     * by default, which matches the sandbox key used here.
     */
    private fun connectionManager(url: String): ConnectionManager {
        TransportConfigProperties.setProperty("stone.v1.transport.sandbox.datetime", url)
        val environment = EnvironmentRepository(ApiProvider(installDataContainer()))
        return ConnectionManager(
            CommonPriorityHostRepository(EndpointType.DATETIME, TransportConfigRepository(environment), environment, PHCHelper()),
            ConnectionData()
        )
    }

    @Test
    fun requestIsSentToTheConfiguredLoopbackHost() {
        // Port 0 lets the system choose a free port, which is read back through
        // server.address.port. The second 0 asks for the default backlog.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // The handler echoes the request as METHOD:body, so a single string proves both the verb
        // Http sends and the payload it delivers unchanged.
        server.createContext("/datetime") { exchange ->
            val answer = "${exchange.requestMethod}:${exchange.requestBody.readBytes().decodeToString()}".toByteArray()
            exchange.sendResponseHeaders(200, answer.size.toLong())
            // use closes the response body, which completes the exchange so the client sees the
            // end of the response.
            exchange.responseBody.use { it.write(answer) }
        }
        server.start()
        // Both callbacks count down the latch, so an error also ends the wait; in that case answer
        // stays null and the final assertion reports the mismatch.
        val done = CountDownLatch(1)
        var answer: String? = null
        try {
            Http(connectionManager("http://127.0.0.1:${server.address.port}/datetime"), Connectivity(RuntimeEnvironment.getApplication()))
                .send(requestBody = "<ping/>", onComplete = { response, _ -> answer = response.contentString; done.countDown() },
                    onError = { _, _ -> done.countDown() })
            // The result of await is not checked; after a 10 second timeout answer is still null
            // and assertEquals fails on it.
            done.await(10, TimeUnit.SECONDS)
        } finally {
            // Stopping the server in finally frees the port even when send throws; delay 0 stops
            // it at once.
            server.stop(0)
        }
        assertEquals("POST:<ping/>", answer)
    }

    @Test
    fun advancedHttpTriesFourTimesBeforeReportingTheConnectError() {
        // Binding port 0 and closing the socket right away gives a port with nothing listening, so
        // connection attempts to it are refused.
        val port = ServerSocket(0).use { it.localPort }
        val done = CountDownLatch(1)
        var failure: Throwable? = null
        var events: List<ConnectionEvent> = emptyList()
        AdvancedHttp(connectionManager("http://127.0.0.1:$port/datetime"), Connectivity(RuntimeEnvironment.getApplication()))
            .connect(onError = { error, connectionEvents -> failure = error; events = connectionEvents.toList(); done.countDown() })
        done.await(10, TimeUnit.SECONDS)

        assertTrue(failure is ConnectException)
        assertEquals(4, events.size)
        assertTrue(events.all { it.error is ConnectException && it.host == "127.0.0.1" })
    }
}
