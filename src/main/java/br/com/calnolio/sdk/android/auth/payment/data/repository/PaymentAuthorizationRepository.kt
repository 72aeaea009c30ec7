/*
 * Wraps an HttpContract for payment authorization: connect, authorize and disconnect forward to
 * the transport and turn its events into payment events before calling the caller's callbacks.
 * authorize marshals the request with PaymentParser before sending, and on completion it
 * unmarshals the response text into a Result. Each call logs a trace line on entry and on exit.
 */
package br.com.calnolio.sdk.android.auth.payment.data.repository

import br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.PaymentParser
import br.com.calnolio.sdk.android.auth.payment.domain.model.events.PaymentConnectionEvent
import br.com.calnolio.sdk.android.auth.payment.domain.model.events.PaymentSendEvent
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.ApiRequest
import br.com.calnolio.sdk.android.auth.payment.domain.model.response.Result
import br.com.calnolio.sdk.android.transport.domain.request.contract.HttpContract
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.IOException

internal class PaymentAuthorizationRepository(
    private val http: HttpContract,
    private val parser: PaymentParser
) {

    /**
     * Each transport callback maps every connection event to a PaymentConnectionEvent, logs, then
     * calls the matching caller callback with the mapped list. An empty event list is passed on as
     * an empty list.
     */
    fun connect(
        onComplete: (paymentConnectionEvents: List<PaymentConnectionEvent>) -> Unit,
        onError: (e: Throwable, paymentConnectionEvents: List<PaymentConnectionEvent>) -> Unit,
        onAbort: (paymentConnectionEvents: List<PaymentConnectionEvent>) -> Unit
    ) {
        logger.trace("connect()")

        http.connect(
            onComplete = { connectionEvents ->
                val paymentConnectionEvents = connectionEvents.map { connectionEvent ->
                    PaymentConnectionEvent(connectionEvent)
                }.also {
                    logger.debug("connect onComplete(paymentConnectionEvents = {})", it)
                }

                onComplete(paymentConnectionEvents)
            },
            onError = { e, connectionEvents ->
                val paymentConnectionEvents = connectionEvents.map { connectionEvent ->
                    PaymentConnectionEvent(connectionEvent)
                }

                logger.error("connect onError:", e)
                logger.debug("connect onError(paymentConnectionEvents = {})", paymentConnectionEvents)

                onError(e, paymentConnectionEvents)
            },
            onAbort = { connectionEvents ->
                val paymentConnectionEvents = connectionEvents.map { connectionEvent ->
                    PaymentConnectionEvent(connectionEvent)
                }

                logger.debug("connect onAbort(paymentConnectionEvents = {})", paymentConnectionEvents)

                onAbort(paymentConnectionEvents)
            }
        )

        logger.trace("connect")
    }

    /**
     * Marshalling runs before http.send. If it throws, the exception reaches the caller directly,
     * and this call invokes none of the three callbacks.
     */
    @Throws(IOException::class)
    fun authorize(
        apiRequest: ApiRequest,
        onComplete: (result: Result, paymentSendEvent: PaymentSendEvent) -> Unit,
        onError: (e: Throwable, paymentSendEvent: PaymentSendEvent) -> Unit,
        onAborted: (paymentSendEvent: PaymentSendEvent) -> Unit,
    ) {
        logger.trace("authorize(apiRequest = {})", apiRequest)

        val clearStreamToSend = parser.marshal(apiRequest)

        // The marshalled request goes to the transport with three callbacks. Each one wraps the
        // transport's send event in a PaymentSendEvent before reporting it.
        http.send(
            clearStreamToSend,
            onComplete = onComplete@ { response, sendEvent ->
                val result = parser.unmarshal(response.contentString)
                val paymentSendEvent = PaymentSendEvent(sendEvent)

                logger.debug("authorize onComplete(result = {}, paymentSendEvent = {})", result, paymentSendEvent)

                onComplete(result, paymentSendEvent)
            },
            onError = onError@ { e, sendEvent ->
                val paymentSendEvent = PaymentSendEvent(sendEvent)

                logger.error("authorize onError:", e)
                logger.debug("authorize onError(paymentSendEvent = {})", paymentSendEvent)

                onError(e, paymentSendEvent)
            },
            onAbort = onAborted@ { sendEvent ->
                val paymentSendEvent = PaymentSendEvent(sendEvent)

                logger.debug("authorize onAbort(paymentSendEvent = {})", paymentSendEvent)

                onAborted(PaymentSendEvent(sendEvent))
            }
        )

        logger.trace("authorize")
    }

    fun disconnect() {
        logger.trace("disconnect()")

        http.disconnect()

        logger.trace("disconnect")
    }

    companion object {

        /**
         * The logger is named with the simple class name rather than the fully qualified one, and
         * all instances share it through the companion object.
         */
        private val logger: Logger = LoggerFactory.getLogger(PaymentAuthorizationRepository::class.java.simpleName)
    }
}
