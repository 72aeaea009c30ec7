/*
 * Asks the server for its date and time. getDateTime sends a query naming the stone code with
 * fixed model, serial number and time zone values. The callback built by onHttpComplete turns the
 * response body into a DateTimeResponse with Gson. Transport failures reach onError directly, and
 * parsing failures are caught inside that callback and also reported through onError.
 */
package br.com.calnolio.sdk.android.activation.data.repository.datetime

import br.com.calnolio.sdk.android.activation.domain.model.datetime.response.DateTimeResponse
import br.com.calnolio.sdk.android.commons.analytics.transport.SendEvent
import br.com.calnolio.sdk.android.infrastructure.http.response.Response
import br.com.calnolio.sdk.android.transport.domain.request.contract.HttpContract

import com.google.gson.Gson

import org.slf4j.LoggerFactory

class ServerDateTimeRepository(
    private val http: HttpContract,
    private val gson: Gson
) {

    companion object {
        private const val HTTP_QUERY_KEY_STONE_CODE = "AffiliationCode"
        private const val HTTP_QUERY_KEY_TIME_ZONE = "Timezone"
        private const val HTTP_QUERY_VALUE_TIME_ZONE = "Brasilia"
        private const val HTTP_QUERY_KEY_MODEL = "Model"
        private const val HTTP_QUERY_VALUE_MODEL = "Mobile"
        private const val HTTP_QUERY_KEY_SERIAL_NUMBER = "SerialNumber"
        private const val HTTP_QUERY_VALUE_SERIAL_NUMBER = "Mobile"
        private val logger = LoggerFactory.getLogger(ServerDateTimeRepository::class.java.simpleName)!!
    }

    fun getDateTime(
        stoneCode: String,
        onComplete: (DateTimeResponse) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        logger.trace("getDateTime(stoneCode = {})", stoneCode)

        // Model and serial number are both sent as the fixed value "Mobile" and the time zone as
        // "Brasilia"; only the stone code comes from the caller.
        val queries = mapOf(
            HTTP_QUERY_KEY_MODEL to HTTP_QUERY_VALUE_MODEL,
            HTTP_QUERY_KEY_SERIAL_NUMBER to HTTP_QUERY_VALUE_SERIAL_NUMBER,
            HTTP_QUERY_KEY_TIME_ZONE to HTTP_QUERY_VALUE_TIME_ZONE,
            HTTP_QUERY_KEY_STONE_CODE to stoneCode
        )
        logger.trace("getDateTime - queries )", queries)

        logger.trace("getDateTime - onHttpComplete )", onHttpComplete(onComplete, onError))

        http.send(
            queries = queries,
            onComplete = onHttpComplete(onComplete, onError),
            onError = { exception, _ ->
                onError(exception)
            }
        )

        logger.trace("getDateTime-calling host")
    }

    private fun onHttpComplete(
        onComplete: (DateTimeResponse) -> Unit, onError: (Throwable) -> Unit
    ): (Response, SendEvent) -> Unit =
        { response, sendEvents ->
            try {
                logger.debug("sendEvents: {}", sendEvents)
                onComplete(mapToResponse(response.contentString))
            } catch (cause: Throwable) {
                logger.error("Error to get http response", cause)
                onError(cause)
            }
        }

    private fun mapToResponse(content: String): DateTimeResponse {
        logger.trace("mapToResponse(content = {})", content)
        // Gson throws when content is not valid JSON for DateTimeResponse, and that exception
        // travels up to the catch in onHttpComplete.
        val response = gson.fromJson<DateTimeResponse>(content, DateTimeResponse::class.java)
        logger.trace("mapToResponse = {}", response)
        return response
    }
}
