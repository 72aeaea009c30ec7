/*
 * Public entry for card authorization: a caller connects, authorizes an ApiRequest and
 * disconnects. Both connect and authorize report through one of three callbacks, and the error and
 * abort callbacks still receive the events gathered so far, so partial progress is reported.
 */
package br.com.calnolio.sdk.android.auth.payment.domain

import br.com.calnolio.sdk.android.auth.payment.di.PaymentComponent
import br.com.calnolio.sdk.android.auth.payment.domain.model.events.PaymentConnectionEvent
import br.com.calnolio.sdk.android.auth.payment.domain.model.events.PaymentSendEvent
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.ApiRequest
import br.com.calnolio.sdk.android.auth.payment.domain.model.response.Result

/**
 * Sends card payments to the authorization server.
 */
interface PaymentApi {
    fun connect(
        onComplete: (events: List<PaymentConnectionEvent>) -> Unit,
        onError: (error: Throwable, partialEvents: List<PaymentConnectionEvent>) -> Unit,
        onAbort: (partialEvents: List<PaymentConnectionEvent>) -> Unit
    )

    fun authorize(
        apiRequest: ApiRequest,
        onComplete: (result: Result, event: PaymentSendEvent) -> Unit,
        onError: (error: Throwable, partialEvent: PaymentSendEvent) -> Unit,
        onAbort: (partialEvent: PaymentSendEvent) -> Unit
    )

    fun disconnect()

    companion object {
        // Each call builds a new PaymentApiImpl; the flag alone picks the advanced or the basic
        // authorization repository from PaymentComponent.
        fun get(useAdvancedHttp: Boolean): PaymentApi = PaymentApiImpl(
            if (useAdvancedHttp) PaymentComponent.paymentAdvancedAuthorizationRepository
            else PaymentComponent.paymentBasicAuthorizationRepository
        )
    }
}
