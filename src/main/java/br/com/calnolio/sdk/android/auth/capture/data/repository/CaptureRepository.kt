/*
 * Adapts an HttpContract transport to capture work. connect forwards the transport's connection
 * events as CaptureConnectionEvent lists. capture marshals an ApiCaptureRequest through
 * CaptureParser, sends it, and unmarshals the response into a Result. disconnect delegates to the
 * transport. Each transport callback converts the raw events, logs them, and then calls the
 * matching caller callback, so outcomes reach the caller only through those callbacks.
 */
package br.com.calnolio.sdk.android.auth.capture.data.repository

import br.com.calnolio.sdk.android.auth.capture.data.parser.authorization.CaptureParser
import br.com.calnolio.sdk.android.auth.capture.domain.model.events.CaptureConnectionEvent
import br.com.calnolio.sdk.android.auth.capture.domain.model.events.CaptureSendEvent
import br.com.calnolio.sdk.android.auth.capture.domain.model.request.ApiCaptureRequest
import br.com.calnolio.sdk.android.auth.capture.domain.model.response.Result
import br.com.calnolio.sdk.android.transport.domain.request.contract.HttpContract
import org.slf4j.LoggerFactory
import java.io.IOException

internal class CaptureRepository(
  private val http: HttpContract,
  private val parser: CaptureParser
) {

  companion object {

    private val logger = LoggerFactory.getLogger("CaptureRepository")
  }

  fun connect(
    onComplete: (captureConnectionEvents: List<CaptureConnectionEvent>) -> Unit,
    onError: (throwable: Throwable, captureConnectionEvents: List<CaptureConnectionEvent>) -> Unit,
    onAbort: (captureConnectionEvents: List<CaptureConnectionEvent>) -> Unit
  ) {
    logger.trace("connect()")

    // Each of the three outcomes maps every raw event into a CaptureConnectionEvent, logs the list
    // (the error path also logs the throwable), and hands that same list to the caller.
    http.connect(
      onComplete = { it.map { CaptureConnectionEvent(it) }.also { logger.debug("connect onComplete(captureConnectionEvents = {})", it) }.let { onComplete(it) } },
      onError = { throwable, it -> it.map { CaptureConnectionEvent(it) }.also { logger.error("connect onError:", throwable); logger.debug("connect onError(captureConnectionEvents = {})", it) }.let { onError(throwable, it) } },
      onAbort = { it.map { CaptureConnectionEvent(it) }.also { logger.debug("connect onAbort(captureConnectionEvents = {})", it) }.let { onAbort(it) } }
    )

    logger.trace("connect")
  }

  @Throws(IOException::class)
  fun capture(
    captureRequest: ApiCaptureRequest,
    onComplete: (result: Result, captureSendEvent: CaptureSendEvent) -> Unit,
    onError: (throwable: Throwable, captureSendEvent: CaptureSendEvent) -> Unit,
    onAborted: (captureSendEvent: CaptureSendEvent) -> Unit
  ) {
    logger.trace("capture(captureRequest = {})", captureRequest)

    http.send(
      requestBody = parser.marshal(captureRequest),
      onComplete = { response, captureSendEvent ->
        val result = parser.unmarshal(response.contentString)
        val event = CaptureSendEvent(captureSendEvent)
        logger.debug("capture onComplete(result = {}, captureSendEvent = {})", result, event)
        onComplete(result, event)
      },
      onError = { throwable, it -> CaptureSendEvent(it).also { logger.error("capture onError:", throwable); logger.debug("capture onError(captureSendEvent = {})", it) }.let { onError(throwable, it) } },
      onAbort = { CaptureSendEvent(it).also { logger.debug("capture onAbort(captureSendEvent = {})", it) }.let { onAborted(it) } }
    )

    logger.trace("capture")
  }

  fun disconnect() {
    logger.trace("disconnect()")

    http.disconnect()

    logger.trace("disconnect")
  }
}
