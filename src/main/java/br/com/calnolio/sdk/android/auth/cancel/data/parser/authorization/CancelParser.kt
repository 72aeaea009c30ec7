/*
 * Turns a cancellation request into an XML string and turns XML reply text into a Result.
 * Marshalling drives a serializer through the tag tree rooted at cancellationDocumentTag and
 * writes into a writer. Unmarshalling wraps the text in a reader, loads it with XmlLoader, and
 * passes the loader to DataExtractor. With the default providers, each call gets its own
 * serializer, writer, reader and loader.
 */
package br.com.calnolio.sdk.android.auth.cancel.data.parser.authorization

import android.util.Xml
import br.com.calnolio.sdk.android.auth.cancel.data.parser.InternalCancellation
import br.com.calnolio.sdk.android.auth.cancel.data.parser.authorization.elements.DocumentTag
import br.com.calnolio.sdk.android.auth.cancel.domain.model.response.Result
import br.com.calnolio.sdk.android.infrastructure.xml.loader.XmlLoader
import org.xmlpull.v1.XmlSerializer
import java.io.IOException
import java.io.Reader
import java.io.StringReader
import java.io.StringWriter
import java.io.Writer

internal class CancelParser(
    private val cancellationDocumentTag: DocumentTag = DocumentTag(),
    private val xmlSerializerProvider: () -> XmlSerializer = { Xml.newSerializer() },
    private val readerProvider: (String) -> Reader = { StringReader(it) },
    private val writerProvider: () -> Writer = { StringWriter() },
    private val xmlLoaderProvider: (Reader) -> XmlLoader = { XmlLoader(it) }
) {

    @Throws(IOException::class)
    fun marshal(request: InternalCancellation): String {
        val xml = xmlSerializerProvider()
        val writer = writerProvider()
        // The output must be set before any tag is serialized. The document tag starts and ends
        // the document itself, so the writer already holds the finished XML when it is read.
        xml.setOutput(writer)
        cancellationDocumentTag.serialize(xml, request)
        // This returns the XML text for the default StringWriter. A writer supplied through
        // writerProvider has to give its content through toString in the same way.
        return writer.toString()
    }

    fun unmarshal(message: String): Result {
        val reader = readerProvider(message)
        val xmlLoader = xmlLoaderProvider(reader)

        return DataExtractor.extract(xmlLoader)
    }

}
