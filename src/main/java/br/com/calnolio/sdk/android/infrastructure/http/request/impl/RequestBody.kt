package br.com.calnolio.sdk.android.infrastructure.http.request.impl

import br.com.calnolio.sdk.android.infrastructure.http.request.Body
import java.io.OutputStream

/**
 * Represents a body of a http request.
 */
class RequestBody : Body() {

    /**
     * Closing here also finishes a GZIP stream, which writes its trailer; without it a compressed
     * body would be truncated.
     */
    fun write(outputStream: OutputStream) {
        outputStream.write(this.content)
        outputStream.flush()
        outputStream.close()
    }

    /**
     * Builds request bodies.
     */
    class Builder {
        /**
         * Each builder holds one instance, so repeated build calls return the same body.
         */
        private var requestBody: RequestBody = RequestBody()

        /**
         * Set the body's content string.
         */
        fun content(content: String) = apply { this.requestBody.content = content.toByteArray() }

        /**
         * Set the body's raw content.
         */
        fun content(content: ByteArray) = apply { this.requestBody.content = content }

        /**
         * Build the structured body instance.
         */
        fun build() = requestBody
    }
}
