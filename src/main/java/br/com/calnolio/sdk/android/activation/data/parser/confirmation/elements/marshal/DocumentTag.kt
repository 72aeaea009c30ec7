/*
 * Produces the whole XML document. It starts the document with UTF-8 encoding and standalone set
 * to true, then writes the root Document element with three namespace attributes. The body is
 * delegated to StsRptTag with the Confirmation, and then the document is ended. Of the tags shown,
 * this is the only one that calls startDocument and endDocument.
 */
package br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.marshal

import br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.common.AbstractTag
import br.com.calnolio.sdk.android.activation.data.parser.confirmation.request.Confirmation
import org.xmlpull.v1.XmlSerializer

internal class DocumentTag(
    private val stsRptTag: StsRptTag = StsRptTag()
) : AbstractTag<Confirmation?>() {

    override val tag: String = "Document"

    override fun serialize(xml: XmlSerializer, data: Confirmation?) {
        xml.startDocument(ENCONDING, true)
        xml.openAndCloseTag(tag) {
            // XmlSerializer only accepts attributes right after the start tag, before any child
            // content. These calls must therefore stay ahead of the stsRptTag call.
            xml.attribute("", ATTRIBUTE_XMLNS_XSD, ATTRIBUTE_XMLNS_XSD_VALUE)
            xml.attribute("", ATTRIBUTE_XMLNS_XSI, ATTRIBUTE_XMLNS_XSI_VALUE)
            xml.attribute("", ATTRIBUTE_XMLNS, ATTRIBUTE_XMLNS_VALUE)
            stsRptTag.serialize(xml, data)
        }
        // Comes after the root element is finished; XmlPull's endDocument closes any open tags and
        // flushes the output.
        xml.endDocument()
    }

    companion object {
        private const val ENCONDING = "UTF-8"
        private const val ATTRIBUTE_XMLNS_XSD = "xmlns:xsd"
        private const val ATTRIBUTE_XMLNS_XSD_VALUE = "http://www.w3.org/2001/XMLSchema"
        private const val ATTRIBUTE_XMLNS_XSI = "xmlns:xsi"
        private const val ATTRIBUTE_XMLNS_XSI_VALUE = "http://www.w3.org/2001/XMLSchema-instance"
        private const val ATTRIBUTE_XMLNS = "xmlns"
        private const val ATTRIBUTE_XMLNS_VALUE = "urn:StatusReportV02.1"
    }
}
