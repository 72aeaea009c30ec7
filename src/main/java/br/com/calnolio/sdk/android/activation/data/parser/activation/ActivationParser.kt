package br.com.calnolio.sdk.android.activation.data.parser.activation

import android.util.Xml
import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.marshal.RequestDocumentTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.unmarshal.ResponseDocumentTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.response.Result
import br.com.calnolio.sdk.android.activation.domain.model.api.request.Activation
import java.io.StringReader
import java.io.StringWriter

/**
 * Writes the StatusReport for an activation and reads the acceptor configuration update, or the
 * rejection, that answers it.
 */
class ActivationParser(
    private val requestDocumentTag: RequestDocumentTag = RequestDocumentTag(),
    private val responseDocumentTag: ResponseDocumentTag = ResponseDocumentTag()
) {
    /**
     * Returns the whole StatusReport as one string; requestDocumentTag writes every element.
     */
    fun marshal(activation: Activation): String {
        val writer = StringWriter()
        val xml = Xml.newSerializer()
        // The output must be set before anything is serialized.
        xml.setOutput(writer)
        requestDocumentTag.serialize(xml, activation)
        return writer.toString()
    }

    /**
     * The merchant's terminal is the stone code it was activated with.
     */
    fun unmarshal(message: String, stoneCode: String): Result {
        val xml = Xml.newPullParser()
        xml.setInput(StringReader(message))
        // A Success gets the stone code as terminal id, replacing any id the response held.
        return when (val result = responseDocumentTag.deserialize(xml)) {
            is Result.Success -> result.also { it.merchant.terminalId = stoneCode }
            is Result.Error -> result
            // A response that yields nothing becomes an Error with empty reason and info, so
            // callers always get a Result.
            null -> Result.Error("", "")
        }
    }
}
