/*
 * Public entry for reversals, with the same connect, send and disconnect shape as PaymentApi. It
 * reuses the cancellation module's result and send-event types, and connection events come back as
 * untyped lists.
 */
package br.com.calnolio.sdk.android.auth.revert

import br.com.calnolio.sdk.android.auth.cancel.di.CancellationComponent
import br.com.calnolio.sdk.android.auth.cancel.domain.model.events.CancellationSendEvent
import br.com.calnolio.sdk.android.auth.cancel.domain.model.response.Result
import br.com.calnolio.sdk.android.auth.revert.domain.model.request.ApiReversionRequest

/**
 * Reverses transactions whose outcome is unknown, through the cancellation server.
 */
interface ReversionApi {
    fun connect(
        onComplete: (List<Any>) -> Unit,
        onError: (Throwable, List<Any>) -> Unit,
        onAbort: (List<Any>) -> Unit
    )

    fun revert(
        apiReversionRequest: ApiReversionRequest,
        onComplete: (Result, CancellationSendEvent) -> Unit,
        onError: (Throwable, CancellationSendEvent) -> Unit,
        onAbort: (CancellationSendEvent) -> Unit
    )

    fun disconnect()

    companion object {
        // Each call builds a new ReversionApiImpl over the advanced or the basic cancellation
        // repository, as the flag selects.
        fun get(useAdvancedHttp: Boolean): ReversionApi = ReversionApiImpl(
            if (useAdvancedHttp) CancellationComponent.cancellationAdvancedRepository
            else CancellationComponent.cancellationBasicRepository
        )
    }
}
