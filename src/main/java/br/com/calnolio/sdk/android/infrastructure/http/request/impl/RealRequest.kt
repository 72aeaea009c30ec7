/*
 * Sends one HTTP request over a wrapped connection and returns a fully buffered response. execute
 * moves status from UNINITIALIZED through SENDING to SENT, or to ERROR on failure. It fires
 * onSendStart first, then onSendComplete and onReceiveStart from inside the response constructor,
 * then onReceiveComplete once that constructor returns or throws. The connection is disconnected
 * on every path.
 */
package br.com.calnolio.sdk.android.infrastructure.http.request.impl

import br.com.calnolio.sdk.android.commons.exceptions.http.ReadException
import br.com.calnolio.sdk.android.infrastructure.http.connection.Connection
import br.com.calnolio.sdk.android.infrastructure.http.connection.Method
import br.com.calnolio.sdk.android.infrastructure.http.request.Request
import br.com.calnolio.sdk.android.infrastructure.http.request.Status
import br.com.calnolio.sdk.android.infrastructure.http.response.Response
import br.com.calnolio.sdk.android.infrastructure.http.response.impl.RealResponse
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.OutputStream
import java.net.URLConnection
import java.util.zip.GZIPOutputStream

internal class RealRequest(override val connection: Connection) : Request {

    companion object {
        private val logger: Logger = LoggerFactory.getLogger("RealRequest")
    }

    private val urlConnection: URLConnection
        get() = connection.urlConnection

    override var body: RequestBody? = null

    override var onSendStart = {}
    override var onSendComplete = {}
    override var onReceiveStart = {}
    override var onReceiveComplete = {}

    override var status: Status = Status.UNINITIALIZED
        private set

    @Throws(ReadException::class)
    override fun execute(): Response {
        try {
            onSendStart()
            status = Status.SENDING

            // GET writes nothing and goes straight to reading the reply, which matches the builder
            // refusing a body for GET.
            when (connection.method) {
                Method.GET -> {
                    status = Status.SENT
                    return createResponse()
                }
                else -> {
                    val outputStream = when {
                        // Gzip is used only when the connection's Content-Encoding header is
                        // exactly "gzip"; otherwise raw bytes are sent.
                        shouldCompressContent() -> {
                            logger.debug("compressing content")
                            GZIPOutputStream(urlConnection.outputStream)
                        }
                        else -> {
                            logger.debug("content is not compressed")
                            urlConnection.outputStream
                        }
                    }
                    // A null body skips the write. RequestBody.write flushes and closes the
                    // stream, and closing also finishes the gzip trailer.
                    body?.write(outputStream)
                    status = Status.SENT
                    return createResponse()
                }
            }

        } catch (e: Throwable) {
            // Any throwable, including one from a callback, sets ERROR and is rethrown wrapped in
            // ReadException.
            status = Status.ERROR
            throw ReadException(e)
        } finally {
            // The reply body is already in memory here, because the RealResponse constructor reads
            // it all.
            connection.disconnect()
        }
    }

    private fun shouldCompressContent(): Boolean = connection.header("Content-Encoding") == "gzip"

    private fun createResponse(): RealResponse {
        return try {
            RealResponse(urlConnection, onStart = {
                onSendComplete()
                onReceiveStart()
            })
        } finally {
            onReceiveComplete()
        }
    }
}
