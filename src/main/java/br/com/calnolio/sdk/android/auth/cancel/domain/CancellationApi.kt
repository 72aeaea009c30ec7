/*
 * The public entry point for cancelling authorized transactions. It connects, sends a cancellation
 * and disconnects, and each outcome callback gets the connection or send events that were
 * gathered. get wraps the advanced or the basic HTTP repository from CancellationComponent in a
 * new CancellationApiImpl. createInternalCancellation turns a customer's request into the input
 * the cancellation message is written from.
 */
package br.com.calnolio.sdk.android.auth.cancel.domain

import br.com.calnolio.sdk.android.auth.cancel.data.parser.InternalCancellation
import br.com.calnolio.sdk.android.auth.cancel.di.CancellationComponent
import br.com.calnolio.sdk.android.auth.cancel.domain.model.events.CancellationConnectionEvent
import br.com.calnolio.sdk.android.auth.cancel.domain.model.events.CancellationSendEvent
import br.com.calnolio.sdk.android.auth.cancel.domain.model.request.ApiCancellationReason
import br.com.calnolio.sdk.android.auth.cancel.domain.model.request.ApiCancellationRequest
import br.com.calnolio.sdk.android.auth.cancel.domain.model.response.Result

/**
 * Cancels authorized transactions at the acquirer.
 */
interface CancellationApi {
    /**
     * Every outcome callback also receives the CancellationSendEvent, so the send is reported
     * whether it completes, fails or aborts.
     */
    fun cancel(
        apiCancellationRequest: ApiCancellationRequest,
        onComplete: (Result, CancellationSendEvent) -> Unit,
        onError: (Throwable, CancellationSendEvent) -> Unit,
        onAbort: (CancellationSendEvent) -> Unit,
    )

    /**
     * The connection callbacks receive the whole list of CancellationConnectionEvent, not a single
     * event.
     */
    fun connect(
        onComplete: (List<CancellationConnectionEvent>) -> Unit,
        onError: (Throwable, List<CancellationConnectionEvent>) -> Unit,
        onAbort: (List<CancellationConnectionEvent>) -> Unit,
    )

    fun disconnect()

    companion object {
        // true selects cancellationAdvancedRepository and false selects
        // cancellationBasicRepository, and each call builds a new implementation.
        fun get(useAdvancedHttp: Boolean): CancellationApi = CancellationApiImpl(
            if (useAdvancedHttp) CancellationComponent.cancellationAdvancedRepository
            else CancellationComponent.cancellationBasicRepository
        )
    }
}

/**
 * A cancellation asked for through this API is the customer's.
 */
internal fun ApiCancellationRequest.createInternalCancellation(): InternalCancellation {
    // The receiver is kept as request, because inside the anonymous object the bare names
    // deviceInfo and the rest would refer to the object's own overrides.
    val request = this
    return object : InternalCancellation {
        /**
         * The three info properties are read from request once, when the object is created.
         */
        override val deviceInfo = request.deviceInfo
        override val merchantInfo = request.merchantInfo
        override val transactionInfo = request.transactionInfo
        /**
         * The reason is always CUSTOMER_CANCELLATION, with code 4000, because
         * ApiCancellationRequest carries no reason of its own.
         */
        override val cancellationReason = ApiCancellationReason.CUSTOMER_CANCELLATION
    }
}
