/*
 * Exposes the payment operations by handing every call, with its callbacks unchanged, to the
 * authorization repository, and logs a trace line before and after each hand-off. Nothing is held
 * here beyond the repository and a shared logger, so the repository decides the order of connect,
 * authorize and disconnect calls and when the callbacks fire.
 */
package br.com.calnolio.sdk.android.auth.payment.domain

import br.com.calnolio.sdk.android.auth.payment.data.repository.PaymentAuthorizationRepository
import br.com.calnolio.sdk.android.auth.payment.domain.model.events.PaymentConnectionEvent
import br.com.calnolio.sdk.android.auth.payment.domain.model.events.PaymentSendEvent
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.ApiRequest
import br.com.calnolio.sdk.android.auth.payment.domain.model.response.Result

import java.io.IOException

import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal class PaymentApiImpl(
        private val paymentAuthorizationRepository: PaymentAuthorizationRepository
) : PaymentApi {

    override fun connect(
            onComplete: (events: List<PaymentConnectionEvent>) -> Unit,
            onError: (error: Throwable, partialEvents: List<PaymentConnectionEvent>) -> Unit,
            onAbort: (partialEvents: List<PaymentConnectionEvent>) -> Unit
    ) {
        logger.trace("connect()")
        paymentAuthorizationRepository.connect(onComplete, onError, onAbort)
        logger.trace("connect")
    }

    /**
     * The annotation declares IOException as a checked exception for Java callers. The request is
     * logged through an SLF4J placeholder, so its toString runs only when trace logging is
     * enabled.
     */
    @Throws(IOException::class)
    override fun authorize(
            apiRequest: ApiRequest,
            onComplete: (result: Result, event: PaymentSendEvent) -> Unit,
            onError: (error: Throwable, partialEvent: PaymentSendEvent) -> Unit,
            onAbort: (partialEvent: PaymentSendEvent) -> Unit
    ) {
        logger.trace("authorize(apiRequest = {})", apiRequest)
        paymentAuthorizationRepository.authorize(apiRequest, onComplete, onError, onAbort)
        logger.trace("authorize")
    }

    override fun disconnect() {
        logger.trace("disconnect()")
        paymentAuthorizationRepository.disconnect()
        logger.trace("disconnect")
    }

    companion object {
        private val logger: Logger = LoggerFactory.getLogger("PaymentApiImpl")
    }
}
