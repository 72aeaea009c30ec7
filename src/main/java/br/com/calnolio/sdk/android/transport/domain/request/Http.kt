/*
 * Runs HTTP connect and send work as tasks on an executor (single-threaded by default) and reports
 * each outcome through start, complete, error and abort callbacks, recording timing and network
 * details in ConnectionEvent and SendEvent objects. connect and send only queue work; send first
 * opens a connection when none is held, then executes the request body and closes the connection
 * once a response arrives. A failed connect is retried once against the fallback host, and host
 * failures are reported to the ConnectionManager. The held connection, the manual-disconnect flag
 * and the last network exception are shared between queued tasks and disconnect(), which flags the
 * abort, closes the connection and swaps in a fresh executor.
 */
package br.com.calnolio.sdk.android.transport.domain.request

import br.com.calnolio.selvetix.phc.client.model.error.NoMoreHostsException
import br.com.calnolio.sdk.android.commons.analytics.transport.ConnectionEvent
import br.com.calnolio.sdk.android.commons.analytics.transport.SendEvent
import br.com.calnolio.sdk.android.commons.exceptions.http.ConnectException
import br.com.calnolio.sdk.android.commons.exceptions.http.ReadException
import br.com.calnolio.sdk.android.infrastructure.connectivity.Connectivity
import br.com.calnolio.sdk.android.infrastructure.helpers.SystemHelper
import br.com.calnolio.sdk.android.infrastructure.http.connection.Connection
import br.com.calnolio.sdk.android.infrastructure.http.response.Response
import br.com.calnolio.sdk.android.transport.domain.connection.ConnectionManager
import br.com.calnolio.sdk.android.transport.domain.connection.request
import br.com.calnolio.sdk.android.transport.domain.di.TransportComponent
import br.com.calnolio.sdk.android.transport.domain.model.PriorityHostFailureTypeEnum
import br.com.calnolio.sdk.android.transport.domain.request.contract.HttpContract

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.atomic.AtomicBoolean

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/* Responsible for handling http client communication */
class Http(
    private val connectionManager: ConnectionManager,
    private val connectivity: Connectivity = TransportComponent.connectivity,
    private val executorProvider: () -> ExecutorService = { Executors.newSingleThreadExecutor(SimpleThreadFactory()) },
    private var executor: ExecutorService = executorProvider.invoke()
) : HttpContract {

    // MAX_CONNECT_ATTEMPTS of 2 allows the first attempt plus one fallback attempt.
    companion object {
        private val logger: Logger = LoggerFactory.getLogger("Http")
        private const val MAX_CONNECT_ATTEMPTS = 2
    }

    // Written and cleared on the executor thread and also cleared by disconnect() on the caller's
    // thread, so it is volatile for visibility across threads.
    @Volatile
    private var connection: Connection? = null
    // Set by disconnect() so that the exception caused by tearing down a running task is reported
    // through onAbort instead of onError; each failure path consumes it with getAndSet(false).
    private val disconnectedManually: AtomicBoolean = AtomicBoolean(false)
    // lazy{}.value evaluates at once, so this starts as a message-less Throwable; it is what
    // onError receives after NoMoreHostsException when no ReadException or ConnectException has
    // been seen yet.
    private var lastException: Throwable = lazy { Throwable() }.value

    override fun connect(
        queries: Map<String, String>,
        headers: Map<String, String>,
        onStart: () -> Unit,
        onComplete: (connectionEventList: List<ConnectionEvent>) -> Unit,
        onError: (error: Throwable, connectionEventList: List<ConnectionEvent>) -> Unit,
        onAbort: (connectionEventList: List<ConnectionEvent>) -> Unit
    ) {
        // Returns immediately; every callback runs later on the executor thread.
        executor.execute {
            // Clears a flag left by an earlier disconnect(), so only a disconnect during this task
            // counts as an abort.
            disconnectedManually.set(false)
            // One list is shared by every attempt of this call, so onComplete, onError or onAbort
            // receives one event per attempt made.
            val connectionEventList = mutableListOf<ConnectionEvent>()

            doConnect(
                queries = queries,
                headers = headers,
                onStart = onStart,
                attempt = 1,
                onComplete = { onComplete(connectionEventList) },
                onError = { onError(it, connectionEventList) },
                onAbort = { onAbort(connectionEventList) },
                isFallback = false,
                connectionEventList = connectionEventList
            )
        }
    }

    @Suppress("LongParameterList")
    override fun send(
        requestBody: String,
        queries: Map<String, String>,
        headers: Map<String, String>,
        onStart: () -> Unit,
        onComplete: (Response, SendEvent) -> Unit,
        onError: (Throwable, SendEvent) -> Unit,
        onAbort: (SendEvent) -> Unit
    ) {
        logger.debug("send(): waiting to send...")
        logger.debug("send(): Request: $requestBody")

        // This SendEvent is captured by every closure below and passed to whichever callback
        // fires; its connectionEventList also collects any connect attempts made for this send.
        with(SendEvent()) {
            val connectionEventList = mutableListOf<ConnectionEvent>()
            this.connectionEventList = connectionEventList

            try {
                // If the executor is already shut down, the rejection is swallowed below and no
                // callback is invoked.
                executor.execute {
                    disconnectedManually.set(false)

                    when {
                        // With no open connection, the connect runs with a no-op onStart so the
                        // caller's onStart fires only once, for the send; the send happens only in
                        // the connect's onComplete, and a connect failure goes to the send's
                        // onError or onAbort.
                        connection == null -> doConnect(
                            queries = queries,
                            headers = headers,
                            onStart = { },
                            attempt = 1,
                            onComplete = {
                                doSend(
                                    requestBody = requestBody,
                                    onStart = onStart,
                                    onComplete = { onComplete(it, this) },
                                    onError = { onError(it, this) },
                                    onAbort = { onAbort(this) },
                                    sendEvent = this
                                )
                            },
                            onError = { onError(it, this) },
                            onAbort = { onAbort(this) },
                            isFallback = false,
                            connectionEventList = connectionEventList
                        )

                        else -> doSend(
                            requestBody = requestBody,
                            onStart = onStart,
                            onComplete = { onComplete(it, this) },
                            onError = { onError(it, this) },
                            onAbort = { onAbort(this) },
                            sendEvent = this
                        )
                    }
                }
            } catch (exec: RejectedExecutionException) {
                // In case we can't send because executor was shutdown
            }
        }
    }

    // The flag is set before closing so the running task's resulting failure is treated as an
    // abort; shutdownNow interrupts that task and drops queued tasks without running them, and the
    // new executor lets later calls be accepted.
    override fun disconnect() {
        logger.debug("disconnect()")
        disconnectedManually.set(true)
        doDisconnect()
        logger.debug("shutdownNow...")
        executor.shutdownNow()
        logger.debug("shutdownNow done")
        executor = executorProvider.invoke()
    }

    override fun addHeader(key: String, value: String) {
        connectionManager.addHeader(key, value)
    }

    override fun addQuery(key: String, value: String) {
        connectionManager.addQuery(key, value)
    }

    @Suppress("LongParameterList")
    private fun doConnect(
        queries: Map<String, String>,
        headers: Map<String, String>,
        onStart: () -> Unit,
        attempt: Int,
        onComplete: () -> Unit,
        onError: (Throwable) -> Unit,
        onAbort: () -> Unit,
        isFallback: Boolean,
        connectionEventList: MutableList<ConnectionEvent>
    ) {
        // One ConnectionEvent per attempt, added before trying so that failed attempts are
        // recorded too.
        with(ConnectionEvent()) {
            connectionEventList.add(this)

            try {
                logger.debug("doConnect() queries: {}", queries)
                logger.debug("doConnect() headers: {}", headers)

                logger.debug("doConnect() attempt: {}", attempt)

                // Network availability is sampled before onStart, and onStart is wrapped so a
                // throwing callback cannot fail the attempt.
                hasAnAvailableNetworkInterface = connectivity.isConnected()
                exceptionSafe(onStart)

                time.begin = SystemHelper.getCurrentTimeMillis()
                setConnectionInterface(this)

                // Reuses a held connection, otherwise creates one through the manager, with
                // isFallback selecting the host; connect() failures fall into the catch below.
                getOrCreateConnection(
                    queries = queries,
                    headers = headers,
                    isFallback = isFallback,
                    connectionEvent = this
                ).connect()
                time.end = SystemHelper.getCurrentTimeMillis()

                logger.debug("doConnect() connected on attempt: $attempt")

                exceptionSafe(onComplete)

                //If we are connected with the fallback host, discard unused connection
                if (isFallback) {
                    // Runs after onComplete, so in send() the request has already executed by the
                    // time the priority host is reported as failed.
                    connectionManager.onFailure(PriorityHostFailureTypeEnum.CONNECTION)
                }
            } catch (error: Throwable) {
                time.end = SystemHelper.getCurrentTimeMillis()
                this.error = error
                logger.error("doConnect() attempt: $attempt error: ${error.message}", error)

                // Network exceptions are remembered for later reporting, while a
                // NoMoreHostsException attempt is dropped from the list.
                when (error) {
                    is ReadException, is ConnectException -> lastException = error
                    is NoMoreHostsException -> connectionEventList.remove(this)
                }

                // A manual disconnect aborts without a retry.
                if (disconnectedManually.getAndSet(false)) {
                    isAborted = true
                    onAbort()
                } else {
                    // Closing here makes the retry's getOrCreateConnection build a new connection
                    // instead of reusing the failed one.
                    doDisconnect()

                    // Example: attempt 1 fails with ConnectException, attempt 1 < 2 so doConnect
                    // runs attempt 2 with isFallback true; if that also fails, 2 < 2 is false, so
                    // CONNECTION failure is reported and onError gets that second error.
                    tryConnectFallback(
                        queries = queries,
                        headers = headers,
                        onStart = onStart,
                        onComplete = onComplete,
                        onError = onError,
                        onAbort = onAbort,
                        throwable = error,
                        attempt = attempt,
                        connectionEventList = connectionEventList
                    )
                    logger.debug("started tryConnectFallback")
                }
            }
        }
    }

    // Fills the event from the current network pair; a null part leaves the matching field
    // unchanged.
    private fun setConnectionInterface(connectionEvent: ConnectionEvent) {
        with(connectivity.getCurrentNetworkItf()) {
            logger.debug("Connecting to Interface: $first | Carrier: $second")
            first?.let { connectionEvent.networkInterfaceEnum = it }
            second?.let { connectionEvent.carrier = it }
        }
    }

    @Suppress("LongParameterList")
    private fun doSend(
        requestBody: String,
        onStart: () -> Unit,
        onComplete: (Response) -> Unit,
        onError: (Throwable) -> Unit,
        onAbort: () -> Unit,
        sendEvent: SendEvent
    ) {
        logger.debug("doSend(): sending requestBody")
        // If connection is null (for example cleared by disconnect()), no request is built and
        // execution falls through to the IllegalStateException below.
        connection?.request(requestBody)?.let { request ->
            try {
                sendEvent.hasAnAvailableNetworkInterface = connectivity.isConnected()
                exceptionSafe(onStart)

                sendEvent.time.begin = SystemHelper.getCurrentTimeMillis()
                // Thread.interrupted() also clears the flag; an interrupt from shutdownNow is
                // turned into an exception before the request goes out, landing in the catch.
                if (Thread.interrupted()) {
                    throw InterruptedException()
                }
                val response = request.execute()
                sendEvent.time.end = SystemHelper.getCurrentTimeMillis()

                // onComplete runs while the connection is still open; it is closed afterwards.
                exceptionSafe { onComplete(response) }

                logger.debug("send(): response received")
                logger.debug("send(): response status: ${response.status}")
                logger.debug("send(): response body: ${response.contentString}")

                // Each successful send closes the connection, so the next send() goes through
                // doConnect again.
                doDisconnect()
            } catch (error: Throwable) {
                logger.error("send() error:", error)
                sendEvent.time.end = SystemHelper.getCurrentTimeMillis()
                sendEvent.error = error

                if (error is ReadException || error is ConnectException) {
                    lastException = error
                }

                // On a real failure the connection is closed, the caller is told, and only then is
                // a COMMUNICATION failure reported to the manager.
                if (disconnectedManually.getAndSet(false)) {
                    onAbort()
                } else {
                    doDisconnect()
                    exceptionSafe { onError(error) }
                    connectionManager.onFailure(PriorityHostFailureTypeEnum.COMMUNICATION)
                }
            }
            return
        }
        onError(IllegalStateException("Connection is null when it certainly shouldn't be"))
    }

    private fun doDisconnect() {
        logger.debug("doDisconnect()")
        connection?.disconnect()
        connection = null
    }

    // Holds this instance's lock while checking and assigning connection, so two synchronized
    // callers cannot both create one.
    @Synchronized
    private fun getOrCreateConnection(
        queries: Map<String, String>,
        headers: Map<String, String>,
        isFallback: Boolean = false,
        connectionEvent: ConnectionEvent
    ): Connection {
        var currentConnection = connection
        if (currentConnection == null) {
            currentConnection = createConnection(
                queries = queries,
                headers = headers,
                isFallback = isFallback,
                connectionEvent = connectionEvent
            ).also { connection = it }
        }
        return currentConnection
    }

    private fun createConnection(
        queries: Map<String, String>,
        headers: Map<String, String>,
        isFallback: Boolean,
        connectionEvent: ConnectionEvent
    ): Connection {
        return connectionManager.createConnection(
            queries = queries,
            headers = headers,
            onConnectStart = {},
            onConnectComplete = {},
            isFallback = isFallback
        ).also {
            // Records the host actually chosen, or an empty string when the URL has none.
            connectionEvent.host = it.urlConnection.url?.host ?: ""
        }
    }

    @Suppress("LongParameterList")
    private fun tryConnectFallback(
        queries: Map<String, String>,
        headers: Map<String, String>,
        onStart: () -> Unit,
        onComplete: () -> Unit,
        onError: (Throwable) -> Unit,
        onAbort: () -> Unit,
        throwable: Throwable,
        attempt: Int,
        connectionEventList: MutableList<ConnectionEvent>
    ) {
        // NoMoreHostsException stops retrying, and onError receives lastException instead of that
        // exception.
        when (throwable) {
            is NoMoreHostsException -> {
                connectionManager.onFailure(PriorityHostFailureTypeEnum.CONNECTION)
                exceptionSafe { onError(lastException) }
            }
            else -> {
                // Every retry targets the fallback host with the attempt count raised by one.
                connectRetryStrategy(
                    attempt = attempt,
                    doRetry = {
                        doConnect(
                            queries = queries,
                            headers = headers,
                            onStart = onStart,
                            attempt = attempt + 1,
                            onComplete = onComplete,
                            onError = onError,
                            onAbort = onAbort,
                            isFallback = true,
                            connectionEventList = connectionEventList
                        )
                    },
                    doNotRetry = {
                        connectionManager.onFailure(PriorityHostFailureTypeEnum.CONNECTION)
                        exceptionSafe { onError(throwable) }
                    }
                )
            }
        }
    }

    // Retries only while attempt is below MAX_CONNECT_ATTEMPTS: attempt 1 retries, attempt 2 gives
    // up.
    private fun connectRetryStrategy(attempt: Int, doRetry: () -> Unit, doNotRetry: () -> Unit) {
        if (attempt < MAX_CONNECT_ATTEMPTS) {
            doRetry()
        } else {
            doNotRetry()
        }
    }

    // Logs and swallows anything a callback throws, so caller code cannot interrupt the cleanup,
    // retry or failure reporting that follows.
    private fun exceptionSafe(block: () -> Unit) {
        try {
            block()
        } catch (th: Throwable) {
            logger.error("exceptionSafe", th)
        }
    }
}
