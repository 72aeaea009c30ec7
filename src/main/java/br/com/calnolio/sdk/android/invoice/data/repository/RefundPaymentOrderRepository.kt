/*
 * Sends a refund request for a payment order and turns the HTTP reply into either a parsed refund
 * response or an error. refund serializes the request with Gson and passes it to the injected Http
 * with the caller's token as a header. handleOnComplete then checks the HTTP status, parses the
 * body and checks the refund status before calling onComplete or onError with the transport's
 * SendEvent.
 */
package br.com.calnolio.sdk.android.invoice.data.repository

import br.com.calnolio.sdk.android.commons.analytics.transport.SendEvent
import br.com.calnolio.sdk.android.infrastructure.http.response.HttpStatusCodeException
import br.com.calnolio.sdk.android.infrastructure.http.response.Response
import br.com.calnolio.sdk.android.invoice.data.domain.request.RefundPaymentOrderRequest
import br.com.calnolio.sdk.android.invoice.data.domain.response.RefundPaymentOrderResponse
import br.com.calnolio.sdk.android.invoice.data.domain.response.RefundStatusEnum
import br.com.calnolio.sdk.android.invoice.domain.exception.RefundStatusException
import br.com.calnolio.sdk.android.transport.domain.request.Http
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import org.slf4j.LoggerFactory

class RefundPaymentOrderRepository(
    private val http: Http,
    private val gson: Gson
) {

    fun refund(
        authorization: String,
        refundPaymentOrderRequest: RefundPaymentOrderRequest,
        onComplete: (RefundPaymentOrderResponse, SendEvent) -> Unit,
        onError: (Throwable, SendEvent) -> Unit
    ) {
        // The authorization token is masked so it never reaches the logs
        logger.trace("refund(authorization = {}, refundPaymentOrderRequest = {}, onComplete = {}, onError = {})",
            "***", refundPaymentOrderRequest, onComplete, onError)

        // Serialized with the injected Gson, so any type adapters registered on it, such as the
        // Date adapter set up in InvoiceComponent, apply to the body.
        val refundJsonString = gson.toJson(refundPaymentOrderRequest)

        // The Http instance decides the URL path and method, and only the Authorization header is
        // added per call. Transport failures go straight to the caller's onError, while replies
        // that arrive go through handleOnComplete.
        http.send(
            requestBody = refundJsonString,
            headers = mapOf(
                HEADER_AUTHORIZATION_KEY to authorization
            ),
            onComplete = { response: Response, event ->
                handleOnComplete(response, onComplete, onError, event)
            },
            onError = { throwable: Throwable, sendEvent ->
                onError(throwable, sendEvent)
            }
        )

        logger.trace("refund")
    }

    private fun handleOnComplete(
        response: Response,
        onComplete: (RefundPaymentOrderResponse, SendEvent) -> Unit,
        onError: (Throwable, SendEvent) -> Unit,
        event: SendEvent
    ) {
        logger.trace("handleOnComplete(response = {}, onComplete = {}, onError = {}, event = {})")

        if (response.isSuccessful) {
            try {
                // Gson returns null for an empty body, so reading refundStatus on the next lines
                // throws NullPointerException, which the catch below turns into an
                // IllegalArgumentException.
                val refundPaymentOrderResponse =
                    gson.fromJson(response.contentString, RefundPaymentOrderResponse::class.java)

                logger.debug("refundPaymentOrderResponse = {}", refundPaymentOrderResponse)

                // Any status other than SUCCESS, including a missing one, becomes a
                // RefundStatusException carrying the server's status and message.
                if (refundPaymentOrderResponse.refundStatus == RefundStatusEnum.SUCCESS) {
                    onComplete(refundPaymentOrderResponse, event)
                } else {
                    onError(
                        RefundStatusException(
                            status = refundPaymentOrderResponse.refundStatus,
                            msg = refundPaymentOrderResponse.refundMessage
                        ), event
                    )
                }
            } catch (exception: NullPointerException) {
                // The raw body text is put into the message so the rejected reply can be seen in
                // the error.
                onError(IllegalArgumentException("Message was invalid! ${response.contentString}"), event)
            } catch (exception: IllegalArgumentException) {
                onError(IllegalArgumentException("Message was invalid! ${response.contentString}"), event)
            } catch (exception: JsonSyntaxException) {
                // Malformed JSON is forwarded as the original Gson exception, not wrapped.
                onError(exception, event)
            }
        } else {
            // The body is not parsed at all on a non-successful status.
            onError(HttpStatusCodeException(response.status), event)
        }

        logger.trace("handleOnComplete")
    }

    companion object {
        const val HEADER_AUTHORIZATION_KEY = "Authorization"

        /**
         * The logger is named by this fixed string rather than by the class.
         */
        private val logger = LoggerFactory.getLogger("RefundRepository")
    }

}
