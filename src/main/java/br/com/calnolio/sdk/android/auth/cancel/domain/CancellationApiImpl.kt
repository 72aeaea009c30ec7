/*
 * Adapts the CancellationApi contract onto a CancellationRepository. Each method logs at trace
 * level, forwards to the repository, and logs again on return. cancel converts the public request
 * into the internal form before passing it on, while connect and disconnect pass straight through.
 * Results reach the caller only through the supplied callbacks, which are handed to the repository
 * unchanged.
 */
package br.com.calnolio.sdk.android.auth.cancel.domain

import br.com.calnolio.sdk.android.auth.cancel.data.parser.InternalCancellation
import br.com.calnolio.sdk.android.auth.cancel.data.repository.CancellationRepository
import br.com.calnolio.sdk.android.auth.cancel.domain.model.events.CancellationConnectionEvent
import br.com.calnolio.sdk.android.auth.cancel.domain.model.events.CancellationSendEvent
import br.com.calnolio.sdk.android.auth.cancel.domain.model.request.ApiCancellationRequest
import br.com.calnolio.sdk.android.auth.cancel.domain.model.response.Result

import java.io.IOException

import org.slf4j.LoggerFactory

internal class CancellationApiImpl(
    private val cancellationRepository: CancellationRepository,
) : CancellationApi {

    /**
     * There is no try/catch here, so an exception from request conversion or from the repository
     * call goes to the caller rather than to onError. The annotation only declares IOException for
     * Java callers.
     */
    @Throws(IOException::class)
    override fun cancel(
        apiCancellationRequest: ApiCancellationRequest,
        onComplete: (Result, CancellationSendEvent) -> Unit,
        onError: (Throwable, CancellationSendEvent) -> Unit,
        onAbort: (CancellationSendEvent) -> Unit,
    ) {
        logger.trace("cancel(apiCancellationRequest = {})", apiCancellationRequest)

        // The conversion runs before the repository is touched, so a failure here means no
        // cancellation is attempted.
        val internalCancellation: InternalCancellation = apiCancellationRequest.createInternalCancellation()

        // The callback named onAbort here is passed as the repository's onAborted parameter.
        cancellationRepository.cancel(
            cancellationRequest = internalCancellation,
            onComplete = onComplete,
            onError = onError,
            onAborted = onAbort,
        )

        logger.trace("cancel")
    }

    override fun connect(
        onComplete: (List<CancellationConnectionEvent>) -> Unit,
        onError: (Throwable, List<CancellationConnectionEvent>) -> Unit,
        onAbort: (List<CancellationConnectionEvent>) -> Unit,
    ) {
        logger.trace("connect()")

        cancellationRepository.connect(
            onComplete = onComplete,
            onError = onError,
            onAbort = onAbort,
        )

        logger.trace("connect")
    }

    override fun disconnect() {
        logger.trace("disconnect()")

        cancellationRepository.disconnect()

        logger.trace("disconnect")
    }

    companion object {
        /**
         * The logger is named after the simple class name, not the fully qualified one.
         */
        private val logger = LoggerFactory.getLogger(CancellationApiImpl::class.java.simpleName)
    }
}
