/*
 * Turns an ApiCaptureRequest into an XML string and a response string into a Result. marshal makes
 * a new serializer and writer from the providers, points the serializer at the writer and lets the
 * DocumentTag tree write the whole document. unmarshal wraps the message in a reader, builds an
 * XmlLoader over it and leaves extraction to DataExtractor. The providers are constructor lambdas,
 * so each step can be replaced.
 */
package br.com.calnolio.sdk.android.auth.capture.data.parser.authorization

import android.util.Xml

import br.com.calnolio.sdk.android.auth.capture.data.parser.authorization.elements.DocumentTag
import br.com.calnolio.sdk.android.auth.capture.domain.model.request.ApiCaptureRequest
import br.com.calnolio.sdk.android.auth.capture.domain.model.response.Result
import br.com.calnolio.sdk.android.infrastructure.xml.loader.XmlLoader

import java.io.Reader
import java.io.StringReader
import java.io.StringWriter
import java.io.Writer

import org.xmlpull.v1.XmlSerializer

internal class CaptureParser(
    private val captureDocumentTag: DocumentTag = DocumentTag(),
    private val xmlSerializerProvider: () -> XmlSerializer = { Xml.newSerializer() },
    private val readerProvider: (xmlResponse: String) -> Reader = { StringReader(it) },
    private val writerProvider: () -> Writer = { StringWriter() },
    private val xmlLoaderProvider: (Reader) -> XmlLoader = { XmlLoader(it) }
) {

    fun marshal(request: ApiCaptureRequest): String {
        // Each call gets its own serializer and writer, so output from one call does not appear in
        // the next.
        val xmlSerializer = xmlSerializerProvider.invoke()
        val writer = writerProvider.invoke()
        // This must come before serialize, because the tags write into whatever output the
        // serializer holds.
        xmlSerializer.setOutput(writer)

        captureDocumentTag.serialize(xmlSerializer, request)

        // The text comes from the writer's toString, as with StringWriter; a custom writerProvider
        // must return the written text the same way.
        return writer.toString()
    }

    fun unmarshal(message: String): Result {
        val reader = readerProvider.invoke(message)

        val xmlLoader = xmlLoaderProvider.invoke(reader)

        return DataExtractor.extract(xmlLoader)
    }
}
