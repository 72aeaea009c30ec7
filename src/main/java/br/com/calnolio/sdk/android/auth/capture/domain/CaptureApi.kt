/*
 * The public entry point for completing delayed captures. It connects, captures and disconnects,
 * reporting each outcome through callbacks together with the events gathered. get wraps the
 * advanced or the basic HTTP repository from CaptureComponent in a new CaptureApiImpl.
 */
package br.com.calnolio.sdk.android.auth.capture.domain

import br.com.calnolio.sdk.android.auth.capture.di.CaptureComponent
import br.com.calnolio.sdk.android.auth.capture.domain.model.events.CaptureConnectionEvent
import br.com.calnolio.sdk.android.auth.capture.domain.model.events.CaptureSendEvent
import br.com.calnolio.sdk.android.auth.capture.domain.model.request.ApiCaptureRequest
import br.com.calnolio.sdk.android.auth.capture.domain.model.response.Result

/**
 * Completes (captures) authorized transactions whose capture was delayed.
 */
interface CaptureApi {
    /**
     * The connection callbacks receive the whole list of connection events.
     */
    fun connect(
        onComplete: (List<CaptureConnectionEvent>) -> Unit,
        onError: (Throwable?, List<CaptureConnectionEvent>) -> Unit,
        onAbort: (List<CaptureConnectionEvent>) -> Unit
    )

    /**
     * Every capture callback also receives the CaptureSendEvent, whether the capture completes,
     * fails or aborts.
     */
    fun capture(
        apiCaptureRequest: ApiCaptureRequest,
        onComplete: (Result, CaptureSendEvent) -> Unit,
        onError: (Throwable?, CaptureSendEvent) -> Unit,
        onAbort: (CaptureSendEvent) -> Unit
    )

    fun disconnect()

    companion object {
        // true selects captureAdvancedRepository and false selects captureBasicRepository, and
        // each call builds a new implementation.
        fun get(useAdvancedHttp: Boolean): CaptureApi = CaptureApiImpl(
            if (useAdvancedHttp) CaptureComponent.captureAdvancedRepository
            else CaptureComponent.captureBasicRepository
        )
    }
}
