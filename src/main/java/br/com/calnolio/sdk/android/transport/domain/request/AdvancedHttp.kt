/*
 * Runs an HTTP connect-and-send lifecycle on one background executor and records the timing and
 * outcome of each step in ConnectionEvent and SendEvent objects. connect and send only queue
 * tasks. Each task prepares the network session, then doConnect opens a Connection through
 * ConnectionManager. On failure, tryConnectFallback and connectRetryStrategy retry it, switching
 * the default network or asking for a fallback host. The open Connection is kept in a shared
 * field, which doSend uses to build and run one request. doSend then always disconnects.
 * disconnect raises a flag that turns the next connect or send failure into an onAbort callback
 * instead of onError.
 */
package br.com.calnolio.sdk.android.transport.domain.request

import br.com.calnolio.selvetix.phc.client.model.error.NoMoreHostsException
import br.com.calnolio.sdk.android.commons.analytics.transport.ConnectionEvent
import br.com.calnolio.sdk.android.commons.analytics.transport.ConnectivityErrorCode
import br.com.calnolio.sdk.android.commons.analytics.transport.NetworkInterfaceEnum
import br.com.calnolio.sdk.android.commons.analytics.transport.SendEvent
import br.com.calnolio.sdk.android.commons.analytics.transport.Time
import br.com.calnolio.sdk.android.commons.exceptions.http.ConnectException
import br.com.calnolio.sdk.android.commons.exceptions.http.NoNetworkException
import br.com.calnolio.sdk.android.commons.exceptions.http.ReadException
import br.com.calnolio.sdk.android.infrastructure.connectivity.Connectivity
import br.com.calnolio.sdk.android.infrastructure.helpers.SystemHelper
import br.com.calnolio.sdk.android.infrastructure.http.connection.Connection
import br.com.calnolio.sdk.android.infrastructure.http.request.Request
import br.com.calnolio.sdk.android.infrastructure.http.response.Response
import br.com.calnolio.sdk.android.transport.domain.connection.ConnectionManager
import br.com.calnolio.sdk.android.transport.domain.connection.request
import br.com.calnolio.sdk.android.transport.domain.di.TransportComponent
import br.com.calnolio.sdk.android.transport.domain.model.PriorityHostFailureTypeEnum
import br.com.calnolio.sdk.android.transport.domain.request.contract.HttpContract

import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

import org.slf4j.LoggerFactory

/**
 * With the default single-thread executor, queued tasks run one at a time in the order they were
 * queued. That ordering is what lets send queue a connect step and then a send step that relies on
 * it.
 */
internal class AdvancedHttp(
    private val connectionManager: ConnectionManager,
    private val connectivity: Connectivity = TransportComponent.connectivity,
    private val executor: Executor = Executors.newSingleThreadExecutor(SimpleThreadFactory())
) : HttpContract {
    companion object {
        private val logger = LoggerFactory.getLogger(AdvancedHttp::class.simpleName)

        /**
         * connectRetryStrategy retries while attempt < 4. Attempts 1, 2 and 3 can each trigger a
         * retry, so at most four doConnect calls run before onError is reported.
         */
        private const val MAX_CONNECT_ATTEMPTS = 4
    }

    /**
     * Written by getOrCreateConnection and doDisconnect, and read by send's second task and
     * doSend. Null means no open connection, and the next doConnect creates one.
     */
    @Volatile
    private var connection: Connection? = null

    /**
     * Set by tryConnectFallback to whether the previous retry switched the default network. A
     * retry only tries to switch again when this is false, so switching and fallback alternate.
     * initializeOnlineSession resets it.
     */
    private var interfaceChanged = false
    /**
     * disconnect sets it, and the failure paths in doConnect and doSend read and clear it with
     * getAndSet(false). One disconnect therefore turns exactly one later failure into an abort.
     * Each connect or send task also clears it when it starts.
     */
    private val disconnectedManually = AtomicBoolean(false)
    /**
     * initializeOnlineSession sets it and disconnect clears it. send reads it to decide whether to
     * connect before sending.
     */
    private val isInitialized = AtomicBoolean(false)

    /**
     * Holds the latest ReadException or ConnectException seen by doConnect or doSend. It is
     * reported in place of NoMoreHostsException when the hosts run out. If neither kind of
     * exception has occurred, the bare Throwable created here is what gets reported.
     */
    private var lastException = Throwable()

    /**
     * The lists handed to callbacks and to SendEvent are this same object. A later clear by
     * connect or disconnect therefore empties the list a caller was given.
     */
    private val connectionEventList = mutableListOf<ConnectionEvent>()

    override fun connect(
        queries: Map<String, String>,
        headers: Map<String, String>,
        onStart: () -> Unit,
        onComplete: (List<ConnectionEvent>) -> Unit,
        onError: (Throwable, List<ConnectionEvent>) -> Unit,
        onAbort: (List<ConnectionEvent>) -> Unit
    ) {
        executor.execute {
            disconnectedManually.set(false)
            // Each connect starts a fresh event history, which drops any events left over from
            // earlier calls.
            connectionEventList.clear()

            // Used only as the begin time of the synthetic event recorded when no network can be
            // obtained.
            val timeBegin = SystemHelper.getCurrentTimeMillis()
            initializeOnlineSession()

            if (connectivity.isConnected()) {
                doConnect(
                    connectionEventList = connectionEventList,
                    queries = queries,
                    headers = headers,
                    onStart = onStart,
                    onComplete = { onComplete(connectionEventList) },
                    onError = { error -> onError(error, connectionEventList) },
                    onAbort = { onAbort(connectionEventList) }
                )
            } else {
                // When no network is connected, handleNetworkConnection gets one chance to provide
                // one before the call fails.
                if (connectivity.handleNetworkConnection()) {
                    doConnect(
                        connectionEventList = connectionEventList,
                        queries = queries,
                        headers = headers,
                        onStart = onStart,
                        onComplete = { onComplete(connectionEventList) },
                        onError = { error -> onError(error, connectionEventList) },
                        onAbort = { onAbort(connectionEventList) }
                    )
                } else {
                    // The no-network error is wrapped in ConnectException, which is the same kind
                    // doConnect stores as lastException.
                    val noNetworkInterfaceException = ConnectException(
                        NoNetworkException(ConnectivityErrorCode.NO_NETWORK_AVAILABLE.detail)
                    )
                    // This single failed event spans from the start of the task to now, so its
                    // duration includes the time spent in handleNetworkConnection.
                    val noInterfaceEvent: ConnectionEvent = ConnectionEvent(
                            Time(
                                begin = timeBegin,
                                end = SystemHelper.getCurrentTimeMillis()
                            ), false, noNetworkInterfaceException
                        )
                    connectionEventList.add(noInterfaceEvent)
                    exceptionSafe {
                        onError(noNetworkInterfaceException, connectionEventList)
                    }
                }
            }
        }
    }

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

        val sendEvent = SendEvent()
        // The SendEvent shares the list, so events that queued connect attempts append later still
        // appear in it.
        sendEvent.connectionEventList = connectionEventList

        val timeBegin = SystemHelper.getCurrentTimeMillis()
        // This step runs on the executor, queued before the send itself. When the session is not
        // initialized it connects before the send runs; that connect's complete
        // and error callbacks do nothing.
        executor.execute {
            // Runs only when no session is active, for example on the first send or after doSend's
            // disconnect. Its complete and error callbacks are no-ops, so the next task decides
            // the outcome from whether connection is set.
            if (!isInitialized.get()) {
                initializeOnlineSession()

                doConnect(
                    queries = queries,
                    headers = headers,
                    onComplete = {
                    },
                    onError = {
                    },
                    connectionEventList = connectionEventList,
                    onAbort = {
                        onAbort(sendEvent)
                    }
                )
            }
        }

        executor.execute {
            // Clears any abort left by a disconnect made between the two queued tasks, so that
            // abort does not cancel this send.
            disconnectedManually.set(false)

            // A null connection here means the connect queued above failed, or connect() was
            // never called. In that case a network is requested again and a fresh connect is
            // chained to the send.
            if (connection != null) {
                doSend(
                    requestBody = requestBody,
                    onStart = onStart,
                    onComplete = {
                        onComplete(it, sendEvent)
                    },
                    onError = {
                        onError(it, sendEvent)
                    },
                    onAbort = {
                        onAbort(sendEvent)
                    },
                    sendEvent = sendEvent
                )
            } else {
                // Same recovery as connect(), but on success the send runs from within onComplete
                // on the same executor thread.
                if (connectivity.handleNetworkConnection()) {
                    doConnect(
                        queries = queries,
                        headers = headers,
                        onComplete = {
                            doSend(
                                requestBody = requestBody,
                                onStart = onStart,
                                onComplete = {
                                    onComplete(it, sendEvent)
                                },
                                onError = {
                                    onError(it, sendEvent)
                                },
                                onAbort = {
                                    onAbort(sendEvent)
                                },
                                sendEvent = sendEvent
                            )
                        },
                        onError = {
                            onError(it, sendEvent)
                            disconnect()
                        },
                        connectionEventList = connectionEventList,
                        onAbort = {
                            onAbort(sendEvent)
                        }
                    )
                } else {
                    val noNetworkInterfaceException = ConnectException(
                        NoNetworkException(ConnectivityErrorCode.NO_NETWORK_AVAILABLE.detail)
                    )
                    val noInterfaceEvent = ConnectionEvent(
                        Time(
                            begin = timeBegin,
                            end = SystemHelper.getCurrentTimeMillis()
                        ),
                        false,
                        noNetworkInterfaceException
                    )
                    connectionEventList.add(noInterfaceEvent)
                    exceptionSafe {
                        onError(noNetworkInterfaceException, sendEvent)
                    }
                    // Ends the session after the no-network error, the same as the failed-connect
                    // path above.
                    disconnect()
                }
            }
        }
    }

    override fun disconnect() {
        logger.debug("disconnect()")
        // Aborting the connectivity wait comes before closing the connection, so a thread blocked
        // waiting for a network can return.
        connectivity.setAbortWaitForConnection(true)
        connectivity.releaseMobileConnection()
        logger.debug("calling setAbortWaitForConnection")
        // Set before doDisconnect, so a connect or request that fails because the connection is
        // closed sees the flag and reports onAbort instead of onError or a retry.
        disconnectedManually.set(true)
        isInitialized.set(false)
        connectionEventList.clear()
        doDisconnect()
    }

    override fun addHeader(key: String, value: String) {
        connectionManager.addHeader(
            key = key,
            value = value
        )
    }

    override fun addQuery(key: String, value: String) {
        connectionManager.addQuery(
            key = key,
            value = value
        )
    }

    /**
     * Each call appends its own event before doing any work, so a retry chain leaves one event per
     * attempt, except NoMoreHostsException attempts, whose event is removed. On success after a
     * fallback host, CONNECTION failure is still reported to connectionManager, which records that
     * the preferred host failed.
     */
    private fun doConnect(
        queries: Map<String, String>,
        headers: Map<String, String>,
        onStart: () -> Unit = {},
        onComplete: () -> Unit = {},
        onError: (Throwable) -> Unit = {},
        onAbort: () -> Unit = {},
        attempt: Int = 1,
        isFallback: Boolean = false,
        connectionEventList: MutableList<ConnectionEvent>
    ) {
        val connectEvent = ConnectionEvent()
        connectionEventList.add(connectEvent)

        try {
            logger.debug("doConnect() queries: {}", queries)
            logger.debug("doConnect() headers: {}", headers)
            logger.debug("doConnect() attempt: {}", attempt)
            connectEvent.hasAnAvailableNetworkInterface = connectivity.isConnected()

            // Callback exceptions are caught by exceptionSafe, so they never reach the catch block
            // below or start a retry.
            exceptionSafe(onStart)

            connectEvent.time.begin = SystemHelper.getCurrentTimeMillis()
            setConnectionInterface(connectEvent)
            // An existing connection is reused. Otherwise a new one is created and stored, and its
            // host is recorded in connectEvent.
            getOrCreateConnection(queries, headers, isFallback, connectEvent).connect()
            connectEvent.time.end = SystemHelper.getCurrentTimeMillis()

            logger.debug("doConnect() connected on attempt: $attempt")

            exceptionSafe(onComplete)

            if (isFallback) {
                connectionManager.onFailure(PriorityHostFailureTypeEnum.CONNECTION)
            }
        } catch (error: Throwable) {
            connectEvent.time.end = SystemHelper.getCurrentTimeMillis()
            connectEvent.error = error
            logger.error("doConnect() attempt: $attempt error: ${error.message}", error)

            when (error) {
                is ReadException, is ConnectException -> {
                    this.lastException = error
                }
                is NoMoreHostsException -> {
                    // The event is dropped because no host was actually tried, so the list holds
                    // only real attempts.
                    connectionEventList.remove(connectEvent)
                }
            }

            if (disconnectedManually.getAndSet(false)) {
                connectEvent.isAborted = true
                onAbort()
            } else {
                // Closing and clearing the connection here makes the retry build a new one through
                // createConnection, possibly for a fallback host.
                doDisconnect()
                tryConnectFallback(
                    queries,
                    headers,
                    onStart,
                    onComplete,
                    onError,
                    error,
                    attempt,
                    connectionEventList,
                    onAbort
                )
                logger.debug("started tryConnectFallback")
            }
        }
    }

    /**
     * The event keeps its existing interface and carrier values when connectivity returns null for
     * either part.
     */
    private fun setConnectionInterface(connectionEvent: ConnectionEvent) {
        val itfCarrier: Pair<NetworkInterfaceEnum?, String?> =
            connectivity.getCurrentNetworkItf()
        logger.debug("Connecting to Interface: " + itfCarrier.first + " | Carrier: " + itfCarrier.second)
        if (itfCarrier.first != null) {
            connectionEvent.networkInterfaceEnum = itfCarrier.first!!
        }
        if (itfCarrier.second != null) {
            connectionEvent.carrier = itfCarrier.second!!
        }
    }

    /**
     * The request runs on the current Connection, and every path through the try block ends in
     * disconnect(). After a send, isInitialized is false, so the next send connects first.
     */
    private fun doSend(
        requestBody: String,
        onStart: () -> Unit,
        onComplete: (response: Response) -> Unit,
        onError: (throwable: Throwable) -> Unit,
        onAbort: () -> Unit,
        sendEvent: SendEvent
    ) {
        logger.debug("doSend(): sending requestBody")

        val request: Request? = connection?.request(requestBody)

        request?.let {
            try {
                // Recorded before onStart, so the value reflects connectivity at the moment the
                // request begins.
                sendEvent.hasAnAvailableNetworkInterface = connectivity.isConnected()

                exceptionSafe(onStart)

                sendEvent.time.begin = SystemHelper.getCurrentTimeMillis()
                // status and contentString in the log lines below come from the Response returned
                // by execute().
                with(request.execute()) {
                    sendEvent.time.end = SystemHelper.getCurrentTimeMillis()

                    exceptionSafe {
                        onComplete(this)
                    }

                    logger.debug("send(): response received")
                    logger.debug("send(): response status: $status")
                    logger.debug("send(): response body: $contentString")
                }
            } catch (error: Throwable) {
                logger.error("send() error:", error)
                sendEvent.time.end = SystemHelper.getCurrentTimeMillis()
                sendEvent.error = error

                if (error is ReadException || error is ConnectException) {
                    lastException = error
                }

                // A manual disconnect during the request becomes onAbort, and no host failure is
                // reported to connectionManager.
                if (disconnectedManually.getAndSet(false)) {
                    onAbort()
                } else {
                    exceptionSafe {
                        onError(error)
                    }
                    // Reported after onError, marking a communication failure for the host that
                    // accepted the connection.
                    connectionManager.onFailure(PriorityHostFailureTypeEnum.COMMUNICATION)
                }
            } finally {
                disconnect()
            }
        } ?: onError(IllegalStateException("Connection is null when it certainly shouldn't be"))
    }

    /**
     * Only closes and clears the connection. Flags, events and connectivity state are left to
     * disconnect().
     */
    private fun doDisconnect() {
        logger.debug("doDisconnect()")

        connection?.disconnect()
        connection = null
    }

    /**
     * Synchronized so that the check and the assignment happen together. Callers must not expect a
     * new connection while one is still stored.
     */
    @Synchronized
    private fun getOrCreateConnection(
        queries: Map<String, String>,
        headers: Map<String, String>,
        isFallback: Boolean = false,
        connectionEvent: ConnectionEvent
    ): Connection {
        return connection ?: createConnection(queries, headers, isFallback, connectionEvent).also {
            connection = it
        }
    }

    private fun createConnection(
        queries: Map<String, String>,
        headers: Map<String, String>,
        isFallback: Boolean,
        connectionEvent: ConnectionEvent
    ): Connection {
        val connection: Connection = connectionManager.createConnection(
            queries,
            headers,
            onConnectStart = {},
            onConnectComplete = {},
            isFallback
        )
        // The host is recorded as an empty string when the connection URL is null.
        connectionEvent.host = connection.urlConnection.url?.host ?: ""

        return connection
    }

    /**
     * For example, attempt 1 fails and changeDefaultNetwork succeeds, so attempt 2 runs on the new
     * network with isFallback false. If attempt 2 fails, the switch is skipped and the network is
     * reset, so attempt 3 uses a fallback host. If attempt 3 fails, a switch is tried again, and
     * if attempt 4 fails, onError receives the last thrown error.
     */
    private fun tryConnectFallback(
        queries: Map<String, String>,
        headers: Map<String, String>,
        onStart: () -> Unit,
        onComplete: () -> Unit,
        onError: (Throwable) -> Unit,
        throwable: Throwable,
        attempt: Int,
        connectionEventList: MutableList<ConnectionEvent>,
        onAbort: () -> Unit
    ) {
        var isFallback = false

        // When the hosts run out, retrying stops at once, whatever the attempt count, and
        // lastException is reported instead of NoMoreHostsException.
        if (throwable is NoMoreHostsException) {
            connectivity.resetDefaultNetwork()
            connectionManager.onFailure(PriorityHostFailureTypeEnum.CONNECTION)
            exceptionSafe {
                onError(lastException)
            }
            return
        }

        // This local shadows the field. It stays false when the previous retry already switched
        // networks, which forces the fallback branch below.
        var interfaceChanged = false
        if (!this.interfaceChanged) {
            interfaceChanged = connectivity.changeDefaultNetwork()
        }

        if (!interfaceChanged) {
            logger.debug("tryConnectFallback interfaceChanged: ${this.interfaceChanged}")
            // Going back to the default network and marking the next attempt as a fallback is the
            // alternative when no network switch happened.
            connectivity.resetDefaultNetwork()
            isFallback = true
        }

        this.interfaceChanged = interfaceChanged

        connectRetryStrategy(
            attempt,
            {
                doConnect(
                    queries = queries,
                    headers = headers,
                    onStart = onStart,
                    onComplete = onComplete,
                    onError = onError,
                    onAbort = onAbort,
                    attempt = attempt + 1,
                    isFallback = isFallback,
                    connectionEventList = connectionEventList
                )
            },
            {
                // Once attempts are exhausted, the connection failure is reported and onError
                // receives the error from this final attempt, not lastException.
                connectionManager.onFailure(PriorityHostFailureTypeEnum.CONNECTION)
                exceptionSafe {
                    onError(throwable)
                }
            }
        )
    }

    /**
     * Example: attempt 3 retries as attempt 4, and attempt 4 runs doNotRetry.
     */
    private fun connectRetryStrategy(attempt: Int, doRetry: () -> Unit, doNotRetry: () -> Unit) {
        if (attempt < MAX_CONNECT_ATTEMPTS) doRetry.invoke() else doNotRetry.invoke()
    }

    /**
     * Resets per-session state before a first connect. It clears the abort flag and the
     * interface-switch state, resets the network choice and reconnection count, re-enables waiting
     * for a connection, and requests a mobile connection.
     */
    private fun initializeOnlineSession() {
        disconnectedManually.set(false)
        interfaceChanged = false

        connectivity.resetDefaultNetwork()
        connectivity.resetReconnectionAttempt()
        connectivity.setAbortWaitForConnection(false)
        connectivity.requestMobileConnection()
        isInitialized.set(true)
    }

    /**
     * Logs and swallows anything a callback throws, so callback errors cannot trigger retries,
     * turn a success into a failure, or propagate out of the executor task.
     */
    private fun exceptionSafe(block: () -> Unit) {
        try {
            block()
        } catch (throwable: Throwable) {
            logger.error("exceptionSafe", throwable)
        }
    }
}
