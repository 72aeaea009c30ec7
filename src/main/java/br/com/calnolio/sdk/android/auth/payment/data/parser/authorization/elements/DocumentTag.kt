/*
 * Top-level entry point: starts a UTF-8 XML document, writes a namespaced Document root, passes
 * the body to AccptrAuthstnReqTag, then ends the document.
 */
package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements

import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.AbstractTag
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.ApiRequest
import org.xmlpull.v1.XmlSerializer

internal class DocumentTag(
    private val accptrAuthstnReqTag: AccptrAuthstnReqTag = AccptrAuthstnReqTag()
) : AbstractTag<ApiRequest>() {

    override fun serialize(xml: XmlSerializer, data: ApiRequest?) = with(xml) {
        startDocument(ENCONDING, true)
        openAndCloseTag(TAG) {
            // XmlSerializer only accepts attributes right after a start tag, so this call must
            // come before any child content.
            attribute("", ATTRIBUTE, ATTRIBUTE_VALUE)
            accptrAuthstnReqTag.serialize(xml, data)
        }
        // endDocument closes any tags still open and flushes the output, so nothing can be written
        // after it.
        endDocument()
    }

    companion object {
        private const val TAG = "Document"
        private const val ENCONDING = "UTF-8"
        private const val ATTRIBUTE = "xmlns"
        private const val ATTRIBUTE_VALUE = "urn:AcceptorAuthorisationRequestV02.1"
    }
}
