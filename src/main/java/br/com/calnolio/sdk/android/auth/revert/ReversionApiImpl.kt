/*
 * Implements ReversionApi by handing every call to a CancellationRepository: connect and
 * disconnect pass straight through, and revert forwards its request to the repository's cancel
 * operation. Each method logs a trace line before and after delegating and returns nothing, so
 * outcomes reach the caller only through the supplied callbacks.
 */
package br.com.calnolio.sdk.android.auth.revert

import br.com.calnolio.sdk.android.auth.cancel.data.parser.InternalCancellation
import br.com.calnolio.sdk.android.auth.cancel.data.repository.CancellationRepository
import br.com.calnolio.sdk.android.auth.cancel.domain.model.events.CancellationSendEvent
import br.com.calnolio.sdk.android.auth.cancel.domain.model.response.Result
import br.com.calnolio.sdk.android.auth.revert.domain.model.request.ApiReversionRequest

import java.io.IOException

import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal class ReversionApiImpl(private val cancellationRepository: CancellationRepository) :
    ReversionApi {

    override fun connect(
        onComplete: (List<Any>) -> Unit,
        onError: (Throwable, List<Any>) -> Unit,
        onAbort: (List<Any>) -> Unit
    ) {
        logger.trace("connect()")

        cancellationRepository.connect(onComplete, onError, onAbort)

        logger.trace("connect")
    }

    @Throws(IOException::class)
    override fun revert(
        apiReversionRequest: ApiReversionRequest,
        onComplete: (Result, CancellationSendEvent) -> Unit,
        onError: (Throwable, CancellationSendEvent) -> Unit,
        onAbort: (CancellationSendEvent) -> Unit
    ) {
        logger.trace("revert(apiReversionRequest = {})", apiReversionRequest)

        // The request is cast to InternalCancellation, so a request object that is not also of
        // that type throws ClassCastException before the repository is reached.
        cancellationRepository.cancel(
            apiReversionRequest as InternalCancellation,
            onComplete,
            onError,
            onAbort,
        )

        logger.trace("revert")
    }

    override fun disconnect() {
        logger.trace("disconnect()")

        cancellationRepository.disconnect()

        logger.trace("disconnect")
    }

    private companion object {
        val logger: Logger = LoggerFactory.getLogger("ReversionApiImpl")
    }
}
