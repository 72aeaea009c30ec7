/*
 * Sends an activation request. It marshals the Activation to a message string, signs it with an
 * HMAC placed in the Authorization header, posts it through Http, and turns the parsed reply into
 * a domain Result passed to onComplete. Transport failures are handed to onError unchanged. The
 * HMAC covers the exact marshaled body, so the string that is signed must be the same one that is
 * sent.
 */
package br.com.calnolio.sdk.android.activation.data.repository.activation

import br.com.calnolio.sdk.android.activation.data.parser.activation.ActivationParser
import br.com.calnolio.sdk.android.activation.domain.model.api.request.Activation
import br.com.calnolio.sdk.android.activation.domain.model.api.response.Result
import br.com.calnolio.sdk.android.activation.utils.Hmac
import br.com.calnolio.sdk.android.commons.config.domain.model.SecurityKeys
import br.com.calnolio.sdk.android.transport.domain.model.EndpointType
import br.com.calnolio.sdk.android.transport.domain.repository.TransportConfigRepository
import br.com.calnolio.sdk.android.transport.domain.request.Http
import org.slf4j.LoggerFactory

internal class ActivationRepository(private val securityKeys: SecurityKeys,
                                    private val http: Http,
                                    private val transportConfigRepository: TransportConfigRepository,
                                    private val parser: ActivationParser,
                                    private val hmac: Hmac) {

    /**
     * Results come back only through the callbacks. serverDateTime is used here only as an HMAC
     * input and is not sent separately.
     */
    fun activate(serverDateTime: String,
                 activation: Activation,
                 onComplete: (Result) -> Unit,
                 onError: (Throwable) -> Unit) {
        logger.trace("activate(serverDateTime = {}, activation = {})", serverDateTime, activation)

        val activationMessage = parser.marshal(activation)
        val stoneCode = activation.stoneCode
        // Signing must follow marshaling because the payload being hashed is activationMessage
        // itself.
        val hmac = getHmac(activation, activationMessage, serverDateTime)

        http.send(
                requestBody = activationMessage,
                headers = mapOf(HEADER_AUTHORIZATION_KEY to hmac),
                onComplete = { response, sendEvents ->
                    logger.debug("sendEvents: {}", sendEvents)
                    val unmarshal = parser.unmarshal(response.contentString, stoneCode)
                    val result = unmarshal.toDomainResult()

                    onComplete(result)
                },
                onError = { throwable, _ ->
                    onError(throwable)
                }
        )

        logger.trace("activate")
    }

    /**
     * Feeds the HMAC with the pin pad serial number and model, the fixed POST method, the
     * ACTIVATION endpoint URI from the transport config, the payload, the date and time, and the
     * stone code, keyed with the client salt and client key from SecurityKeys.
     */
    private fun getHmac(activation: Activation,
                        activationMessage: String,
                        serverDateTime: String): String {
        with(activation.pinPadInfo) {
            return hmac.calculate(
                    serialNumber = serialNumber,
                    model = model,
                    httpMethod = HMAC_PARAM_HTTP_METHOD,
                    requestUri = transportConfigRepository.get(EndpointType.ACTIVATION),
                    payload = activationMessage,
                    dateTime = serverDateTime,
                    stoneCode = activation.stoneCode,
                    saltKey = securityKeys.hmacClientSalt,
                    clientKey = securityKeys.hmacClientKey
            )
        }
    }

    companion object {
        private val logger = LoggerFactory.getLogger("ActivationRepository")

        private const val HMAC_PARAM_HTTP_METHOD = "POST"
        private const val HEADER_AUTHORIZATION_KEY = "Authorization"
    }
}
