/*
 * Writes the whole XML document for a cancellation request: the declaration, the namespaced
 * Document root, and the request element inside it.
 */
package br.com.calnolio.sdk.android.auth.cancel.data.parser.authorization.elements

import br.com.calnolio.sdk.android.auth.cancel.data.parser.InternalCancellation
import br.com.calnolio.sdk.android.auth.cancel.data.parser.elements.AbstractTag
import org.xmlpull.v1.XmlSerializer

class DocumentTag(
    private val accptrCxlReqTag: AccptrCxlReqTag = AccptrCxlReqTag()
) : AbstractTag<InternalCancellation>() {

    override fun serialize(xml: XmlSerializer, data: InternalCancellation?) {
        // The true argument marks the document as standalone in the XML declaration.
        xml.startDocument(ENCONDING, true)
        openAndCloseTag(xml, TAG) {
            // The namespace is added inside the block before any child is written, because
            // XmlSerializer accepts attributes only right after a start tag.
            xml.attribute("", ATTRIBUTE, ATTRIBUTE_VALUE)
            accptrCxlReqTag.serialize(xml, data)
        }
        // endDocument closes any tags still open and flushes the output, which marshal relies on
        // before it reads its writer.
        xml.endDocument()
    }

    companion object {
        private const val TAG = "Document"
        private const val ATTRIBUTE = "xmlns"
        private const val ATTRIBUTE_VALUE = "urn:AcceptorCancellationRequestV02.1"
        private const val ENCONDING = "UTF-8"
    }
}
