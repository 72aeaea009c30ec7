/*
 * Implements the capture API by passing connect, capture and disconnect straight to the injected
 * CaptureRepository, with the caller's callbacks unchanged, and logs a trace line before and after
 * each call.
 */
package br.com.calnolio.sdk.android.auth.capture.domain

import br.com.calnolio.sdk.android.auth.capture.data.repository.CaptureRepository
import br.com.calnolio.sdk.android.auth.capture.domain.model.events.CaptureConnectionEvent
import br.com.calnolio.sdk.android.auth.capture.domain.model.events.CaptureSendEvent
import br.com.calnolio.sdk.android.auth.capture.domain.model.request.ApiCaptureRequest
import br.com.calnolio.sdk.android.auth.capture.domain.model.response.Result
import java.io.IOException
import org.slf4j.LoggerFactory

internal class CaptureApiImpl(private val captureRepository: CaptureRepository) : CaptureApi {

    override fun connect(
        onComplete: (List<CaptureConnectionEvent>) -> Unit,
        onError: (Throwable?, List<CaptureConnectionEvent>) -> Unit,
        onAbort: (List<CaptureConnectionEvent>) -> Unit
    ) {
        logger.trace("connect()")
        captureRepository.connect(onComplete, onError, onAbort)
        // This second trace runs once the repository call returns, and the repository decides
        // whether the callbacks have fired by then.
        logger.trace("connect")
    }

    /**
     * The annotation only declares IOException for Java callers; whatever the repository throws
     * propagates, and the closing trace is then skipped.
     */
    @Throws(IOException::class)
    override fun capture(
        apiCaptureRequest: ApiCaptureRequest,
        onComplete: (Result, CaptureSendEvent) -> Unit,
        onError: (Throwable?, CaptureSendEvent) -> Unit,
        onAbort: (CaptureSendEvent) -> Unit
    ) {

        logger.trace("capture(apiCaptureRequest = {})", apiCaptureRequest)

        captureRepository.capture(apiCaptureRequest, onComplete, onError, onAbort)

        logger.trace("capture")
    }

    override fun disconnect() {
        logger.trace("disconnect()")
        captureRepository.disconnect()
        logger.trace("disconnect")
    }

    companion object {
        /**
         * The logger is named by a fixed string rather than by the class, so log output keeps this
         * name even if the class is moved or renamed.
         */
        private val logger = LoggerFactory.getLogger("CaptureApiImpl")
    }

}
