/*
 * Sends a payment-order request and reduces the outcome to one of two callbacks.
 * createPaymentOrder serializes the request with Gson, puts the caller's authorization in a header
 * and hands both to the HTTP transport, whose failures go straight to onError. handleOnComplete
 * then treats a non-success HTTP status, an unparseable body or any status other than CREATED as
 * an error. The transport's SendEvent is passed unchanged to whichever callback fires.
 */
package br.com.calnolio.sdk.android.invoice.data.repository

import br.com.calnolio.sdk.android.commons.analytics.transport.SendEvent
import br.com.calnolio.sdk.android.infrastructure.http.response.HttpStatusCodeException
import br.com.calnolio.sdk.android.infrastructure.http.response.Response
import br.com.calnolio.sdk.android.invoice.data.domain.request.CreatePaymentOrderRequest
import br.com.calnolio.sdk.android.invoice.data.domain.response.CreatePaymentOrderResponse
import br.com.calnolio.sdk.android.invoice.domain.exception.TransactionStatusException
import br.com.calnolio.sdk.android.invoice.domain.model.response.TransactionStatusEnum
import br.com.calnolio.sdk.android.transport.domain.request.Http
import br.com.calnolio.sdk.android.transport.domain.request.contract.HttpContract
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import org.slf4j.LoggerFactory

class CreatePaymentOrderRepository(
        private val http: Http,
        private val gson: Gson
) {

    companion object {
        private val logger = LoggerFactory.getLogger(CreatePaymentOrderRepository::class.java.simpleName)
        const val HEADER_AUTHORIZATION_KEY = "Authorization"
    }

    fun createPaymentOrder(
            authorization: String,
            createPaymentOrderRequest: CreatePaymentOrderRequest,
            onComplete: (CreatePaymentOrderResponse, SendEvent) -> Unit,
            onError: (Throwable, SendEvent) -> Unit
    ) {
        // The authorization value is replaced by a mask so the credential does not reach the trace
        // log.
        logger.trace("createPaymentOrder(authorization = {}, paymentInfo = {}, onComplete = {}, onError = {})", "****", createPaymentOrderRequest, onComplete, onError)

        val content = gson.toJson(createPaymentOrderRequest)
        // The raw authorization string is sent as the header value; no scheme prefix is added
        // here.
        val headers = mapOf(HEADER_AUTHORIZATION_KEY to authorization)
        (http as HttpContract).send(content, headers = headers, onComplete = { response, events ->
            handleOnComplete(response, events, onComplete, onError)
        }, onError = { throwable, events ->
            onError(throwable, events)
        })

        logger.trace("createPaymentOrder")
    }

    private fun handleOnComplete(response: Response, events: SendEvent, onComplete: (CreatePaymentOrderResponse, SendEvent) -> Unit, onError: (Throwable, SendEvent) -> Unit) {
        if (response.isSuccessful) {
            try {
                val createPaymentOrderResponse = gson.fromJson(
                        response.contentString,
                        CreatePaymentOrderResponse::class.java)
                // Only CREATED is success; e.g. a REFUSED reply with null errorMessage and
                // errorCode becomes TransactionStatusException(REFUSED, "", "").
                if (createPaymentOrderResponse.transactionStatus == TransactionStatusEnum.CREATED) {
                    onComplete(createPaymentOrderResponse, events)
                } else {
                    onError(
                            TransactionStatusException(
                                    createPaymentOrderResponse.transactionStatus,
                                    createPaymentOrderResponse.errorMessage ?: "",
                                    createPaymentOrderResponse.errorCode ?: ""
                            ), events)
                }
            } catch (error: NullPointerException) {
                // Gson.fromJson returns null for an empty body, so reading transactionStatus
                // throws here; the raw body goes into the message.
                onError(IllegalArgumentException("Message was invalid! ${response.contentString}"), events)
            } catch (error: IllegalArgumentException) {
                // Same wrapping as the null case, so callers see one exception type for
                // structurally bad content.
                onError(IllegalArgumentException("Message was invalid! ${response.contentString}"), events)
            } catch (error: JsonSyntaxException) {
                // Malformed JSON is forwarded as the original JsonSyntaxException rather than
                // wrapped.
                onError(error, events)
            }
        } else {
            // Only the status is reported; the error body is not read.
            onError(HttpStatusCodeException(response.status), events)
        }
    }
}
