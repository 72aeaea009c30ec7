/*
 * Signs and sends a confirmation request for an activation. confirm builds a Confirmation from the
 * merchant id and the activation's pin pad info, marshals it with ConfirmationParser, and signs
 * that exact string through getHmac. The signature goes out as the Authorization header with the
 * same body via Http. The response text is unmarshalled into a Result for onComplete, and
 * transport errors are passed to onError unchanged.
 */
package br.com.calnolio.sdk.android.activation.data.repository.confirmation

import br.com.calnolio.sdk.android.activation.data.parser.confirmation.ConfirmationParser
import br.com.calnolio.sdk.android.activation.data.parser.confirmation.request.Confirmation
import br.com.calnolio.sdk.android.activation.data.parser.confirmation.response.Result
import br.com.calnolio.sdk.android.activation.domain.model.api.request.Activation
import br.com.calnolio.sdk.android.activation.utils.Hmac
import br.com.calnolio.sdk.android.commons.config.domain.model.SecurityKeys
import br.com.calnolio.sdk.android.transport.domain.model.EndpointType
import br.com.calnolio.sdk.android.transport.domain.repository.TransportConfigRepository
import br.com.calnolio.sdk.android.transport.domain.request.Http

import org.slf4j.LoggerFactory

internal class ConfirmationRepository(
    private val securityKeys: SecurityKeys,
    private val http: Http,
    private val transportConfigRepository: TransportConfigRepository,
    private val parser: ConfirmationParser,
    private val hmac: Hmac
) {
    companion object {
        private const val HMAC_PARAM_HTTP_METHOD = "POST"
        private const val HEADER_AUTHORIZATION_KEY = "Authorization"
        private val logger = LoggerFactory.getLogger(ConfirmationRepository::class.java.simpleName)!!
    }

    fun confirm(
        serverDateTime: String,
        merchantId: String,
        activation: Activation,
        onComplete: (Result) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        logger.trace("confirm(serverDateTime = {}, activation = {})", serverDateTime, activation)

        val confirmation = Confirmation(merchantId, activation.pinPadInfo)
        // The body is marshalled once, and the same string is both signed and sent, so changing
        // the body after this line would leave the Authorization value covering something other
        // than what is transmitted.
        val requestBody = parser.marshal(confirmation)
        val hmacHash = getHmac(activation, requestBody, serverDateTime)
        val headers = mapOf(HEADER_AUTHORIZATION_KEY to hmacHash)

        http.send(
            requestBody = requestBody,
            headers = headers,
            onComplete = { response, sendEvents ->
                logger.debug("sendEvents: {}", sendEvents)
                onComplete(parser.unmarshal(response.contentString))
            },
            onError = { exception, _ ->
                onError(exception)
            }
        )

        logger.trace("confirm")
    }

    /**
     * Passes hmac.calculate the pin pad serial number and model, the stone code, the caller's
     * serverDateTime and both client keys from SecurityKeys. The URI comes from the ACTIVATION
     * endpoint setting, and the method is fixed as POST.
     */
    private fun getHmac(
        activation: Activation, activationMessage: String, serverDateTime: String
    ): String =
        hmac.calculate(
            serialNumber = activation.pinPadInfo.serialNumber,
            model = activation.pinPadInfo.model,
            httpMethod = HMAC_PARAM_HTTP_METHOD,
            requestUri = transportConfigRepository.get(endpointType = EndpointType.ACTIVATION),
            payload = activationMessage,
            dateTime = serverDateTime,
            stoneCode = activation.stoneCode,
            saltKey = securityKeys.hmacClientSalt, clientKey = securityKeys.hmacClientKey
        )
}
