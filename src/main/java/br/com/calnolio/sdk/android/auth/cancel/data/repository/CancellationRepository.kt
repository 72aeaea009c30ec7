/*
 * Connects cancellation requests to the HTTP transport: connect, cancel and disconnect each hand
 * off to HttpContract, and the repository keeps no state beyond the http client and parser. cancel
 * turns an InternalCancellation into a message with CancelParser, passes it to http.send, and
 * parses the response body back into a Result. Each transport callback is wrapped: its raw events
 * are mapped to cancellation event types and logged before the caller's matching callback runs.
 */
package br.com.calnolio.sdk.android.auth.cancel.data.repository

import br.com.calnolio.sdk.android.auth.cancel.data.parser.InternalCancellation
import br.com.calnolio.sdk.android.auth.cancel.data.parser.authorization.CancelParser
import br.com.calnolio.sdk.android.auth.cancel.domain.model.events.CancellationConnectionEvent
import br.com.calnolio.sdk.android.auth.cancel.domain.model.events.CancellationSendEvent
import br.com.calnolio.sdk.android.auth.cancel.domain.model.response.Result
import br.com.calnolio.sdk.android.transport.domain.request.contract.HttpContract
import org.slf4j.LoggerFactory
import java.io.IOException

internal class CancellationRepository(
    private val http: HttpContract,
    private val parser: CancelParser
) {

    /**
     * Each callback receives the transport's event list mapped one-to-one into
     * CancellationConnectionEvent, keeping its order and size; an empty list stays empty.
     */
    fun connect(
        onComplete: (List<CancellationConnectionEvent>) -> Unit,
        onError: (Throwable, List<CancellationConnectionEvent>) -> Unit,
        onAbort: (List<CancellationConnectionEvent>) -> Unit
    ) {
        logger.trace("connect()")
        http.connect(
            onComplete = {
                val cancellationConnectionEvents = it.map(::CancellationConnectionEvent)
                logger.debug("connect onComplete(cancellationConnectionEvents = {})", cancellationConnectionEvents)
                onComplete(cancellationConnectionEvents)
            },
            onError = { error, list ->
                val cancellationConnectionEvents = list.map(::CancellationConnectionEvent)
                logger.error("connect onError:", error)
                logger.debug("connect onError(cancellationConnectionEvents = {})", cancellationConnectionEvents)
                onError(error, cancellationConnectionEvents)
            },
            onAbort = {
                val cancellationConnectionEvents = it.map(::CancellationConnectionEvent)
                logger.debug("connect onAbort(cancellationConnectionEvents = {})", cancellationConnectionEvents)
                onAbort(cancellationConnectionEvents)
            }
        )
        logger.trace("connect")
    }

    /**
     * Declares IOException for Java callers; because marshalling runs before http.send, a failure
     * there means no request is sent and no callback fires.
     */
    @Throws(IOException::class)
    fun cancel(
        cancellationRequest: InternalCancellation,
        onComplete: (Result, CancellationSendEvent) -> Unit,
        onError: (Throwable, CancellationSendEvent) -> Unit,
        onAborted: (CancellationSendEvent) -> Unit
    ) {
        logger.trace("cancel(cancellationRequest = {})", cancellationRequest)
        val sellingMessage = parser.marshal(cancellationRequest)
        http.send(
            requestBody = sellingMessage,
            onComplete = { response, event ->
                val result = parser.unmarshal(response.contentString)
                val cancellationSendEvent = CancellationSendEvent(event)
                logger.debug("cancel onComplete(result = {}, cancellationSendEvent = {})", result, cancellationSendEvent)
                onComplete(result, cancellationSendEvent)
            },
            onError = { throwable, event ->
                val cancellationSendEvent = CancellationSendEvent(event)
                logger.error("cancel onError:", throwable)
                logger.debug("cancel onError(cancellationSendEvent = {})", cancellationSendEvent)
                onError(throwable, cancellationSendEvent)
            },
            onAbort = {
                val cancellationSendEvent = CancellationSendEvent(it)
                logger.debug("cancel onAbort(cancellationSendEvent = {})", cancellationSendEvent)
                onAborted(cancellationSendEvent)
            }
        )
        logger.trace("cancel")
    }

    fun disconnect() {
        logger.trace("disconnect()")
        http.disconnect()
        logger.trace("disconnect")
    }

    companion object {
        /**
         * One logger, shared by all instances and named by a plain string.
         */
        private val logger = LoggerFactory.getLogger("CancellationRepository")
    }
}
