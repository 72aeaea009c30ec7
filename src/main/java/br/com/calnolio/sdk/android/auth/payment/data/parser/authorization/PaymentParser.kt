/*
 * Converts between API requests and response XML. marshal writes a request through DocumentTag
 * into an XmlSerializer backed by a Writer. unmarshal wraps a message in a Reader, loads it with
 * XmlLoader and passes it to DataExtractor. Each collaborator can be replaced through the
 * constructor.
 */
package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization

import android.util.Xml
import br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.DocumentTag
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.ApiRequest
import br.com.calnolio.sdk.android.auth.payment.domain.model.response.Result
import br.com.calnolio.sdk.android.infrastructure.xml.loader.XmlLoader
import java.io.IOException
import java.io.Reader
import java.io.StringReader
import java.io.StringWriter
import java.io.Writer
import org.xmlpull.v1.XmlSerializer

/**
 * The providers are invoked on every call, so each marshal or unmarshal gets a fresh serializer,
 * writer, reader and loader.
 */
internal class PaymentParser(
    private val authorizationDocumentTag: DocumentTag = DocumentTag(),
    private val xmlSerializerProvider: () -> XmlSerializer = { Xml.newSerializer() },
    private val readerProvider: (String) -> Reader = { StringReader(it) },
    private val writerProvider: () -> Writer = { StringWriter() },
    private val xmlLoaderProvider: (Reader) -> XmlLoader = { XmlLoader(it) }
) {
    @Throws(IOException::class)
    fun marshal(request: ApiRequest): String {
        val xmlSerializer = xmlSerializerProvider()
        val stringWriter = writerProvider()

        // The output must be attached before DocumentTag writes any events.
        xmlSerializer.setOutput(stringWriter)

        authorizationDocumentTag.serialize(xmlSerializer, request)

        // The result is the writer's toString, so a replaced writer must return its buffered text
        // there.
        return stringWriter.toString()
    }

    fun unmarshal(message: String): Result {
        val reader = readerProvider(message)
        val xmlLoader = xmlLoaderProvider(reader)
        return DataExtractor.extract(xmlLoader)
    }
}
