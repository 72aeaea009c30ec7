/*
 * Turns a Confirmation request into an XML string, and reads a response message back into a
 * success or error Result. marshal gives a new serializer, aimed at a new writer, to the document
 * tag, which writes the whole request. unmarshal wraps the message in a reader and asks an
 * XmlLoader only whether the rejection element is present. Every collaborator comes from a
 * constructor provider, so each call builds its own serializer, writer, reader and loader.
 */
package br.com.calnolio.sdk.android.activation.data.parser.confirmation

import android.util.Xml

import br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.marshal.DocumentTag
import br.com.calnolio.sdk.android.activation.data.parser.confirmation.request.Confirmation
import br.com.calnolio.sdk.android.activation.data.parser.confirmation.response.Result
import br.com.calnolio.sdk.android.infrastructure.xml.loader.XmlLoader

import java.io.Reader
import java.io.StringReader
import java.io.StringWriter
import java.io.Writer

import org.xmlpull.v1.XmlSerializer

internal class ConfirmationParser(
    private val documentTag: DocumentTag = DocumentTag(),
    private val xmlSerializerProvider: () -> XmlSerializer = { Xml.newSerializer() },
    private val writerProvider: () -> Writer = { StringWriter() },
    private val readerProvider: (message: String) -> Reader = { StringReader(it) },
    private val xmlLoaderProvider: (Reader) -> XmlLoader = { XmlLoader(it) }
) {
    fun marshal(request: Confirmation): String {
        val xml: XmlSerializer = xmlSerializerProvider()
        val writer: Writer = writerProvider()

        xml.setOutput(writer)

        documentTag.serialize(xml, request)

        // The result holds the document only if the writer keeps its output, as the default
        // StringWriter does.
        return writer.toString()
    }

    fun unmarshal(message: String): Result {
        val reader: Reader = readerProvider(message)

        // The reply's other content is not examined: any message where the loader finds no
        // rejection element yields Success.
        return xmlLoaderProvider(reader)
                .let { loader: XmlLoader ->
                    if (loader.hasTag(REJECTION_TAG)) Result.Error
                    else Result.Success
                }
    }

    companion object {
        const val REJECTION_TAG = "TermnlMgmtRjctn"
    }
}
