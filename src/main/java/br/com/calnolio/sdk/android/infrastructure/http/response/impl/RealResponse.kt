/*
 * Reads the whole HTTP reply body into memory at construction and decompresses it when the server
 * marks it gzip. onStart runs once, before the stream is read. Afterwards content and
 * contentString serve the buffered bytes, while status asks the connection for its response code
 * on every access.
 */
package br.com.calnolio.sdk.android.infrastructure.http.response.impl

import br.com.calnolio.sdk.android.infrastructure.http.response.Response
import br.com.calnolio.sdk.android.infrastructure.util.ReflectionUtils
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.InputStream
import java.net.URLConnection
import java.util.zip.GZIPInputStream

internal class RealResponse(
    private val urlConnection: URLConnection,
    private val onStart: () -> Unit
) : Response {

    companion object {
        private val logger: Logger = LoggerFactory.getLogger("RealResponse")
    }

    private lateinit var _content: ByteArray

    init {
        // Reading in init makes construction block until the body is fully received, and any I/O
        // error propagates out of the constructor.
        processResponseStream(urlConnection.getInputStream())
    }

    override val status: Int
        get() =
            (ReflectionUtils.invokeMethod(
                target = urlConnection,
                method = "getResponseCode",
                parameterTypes = emptyArray()
            ) as Number).toInt()

    override val content: ByteArray
        get() = _content

    override val contentString: String
        get() = String(content)

    /**
     * For example, 204 counts as successful, but 199 and 300 do not.
     */
    override val isSuccessful: Boolean
        get() = status in 200 until 300

    private fun processResponseStream(input: InputStream) {
        onStart()

        val inputStream = if (hasCompressedContent()) {
            logger.debug("decompressing content")
            GZIPInputStream(input)
        } else {
            logger.debug("content is not compressed")
            input
        }
        _content = inputStream.readBytes()
    }

    private fun hasCompressedContent(): Boolean = urlConnection.contentEncoding == "gzip"

    override fun toString(): String = contentString
}
