/*
 * Writes a complete request document. It opens with the XML prolog and the root Document element,
 * sets that element's namespace attribute and nests the AccptrCmpltnAdvc subtree inside it before
 * ending the document.
 */
package br.com.calnolio.sdk.android.auth.capture.data.parser.authorization.elements

import br.com.calnolio.sdk.android.auth.capture.data.parser.elements.AbstractTag
import br.com.calnolio.sdk.android.auth.capture.domain.model.request.ApiCaptureRequest

import org.xmlpull.v1.XmlSerializer

internal class DocumentTag(
    private val accptrCmpltnAdvcTag: AccptrCmpltnAdvcTag = AccptrCmpltnAdvcTag()
) : AbstractTag<ApiCaptureRequest>() {

    override fun serialize(xml: XmlSerializer, data: ApiCaptureRequest?) {
        // Writes UTF-8 as the encoding and standalone true in the prolog. This must come before
        // any tag is written.
        xml.startDocument(
            ENCONDING,
            true
        )

        xml.openAndCloseTag(TAG) {
            // XmlSerializer accepts attributes only right after a start tag, so xmlns is written
            // before any child. The empty namespace keeps it a plain xmlns attribute.
            xml.attribute(
                "",
                ATTRIBUTE,
                ATTRIBUTE_VALUE
            )
            accptrCmpltnAdvcTag.serialize(xml, data)
        }

        // endDocument closes any open tags and flushes output, so the writer holds the full text
        // when marshal reads it.
        xml.endDocument()
    }

    private companion object {
        private const val ENCONDING = "UTF-8"
        private const val TAG = "Document"
        private const val ATTRIBUTE = "xmlns"
        private const val ATTRIBUTE_VALUE = "urn:AcceptorCompletionAdviceV02.1"
    }
}
