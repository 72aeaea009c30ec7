/*
 * Produces a whole XML document for an Activation. It starts the document in UTF-8 marked
 * standalone, opens the Document root with three namespace declarations and nests the StsRpt tree
 * under it. It then ends the document. The Activation reaches everything below only through
 * StsRptTag.
 */
package br.com.calnolio.sdk.android.activation.data.parser.activation.elements.marshal

import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.AbstractTag
import br.com.calnolio.sdk.android.activation.domain.model.api.request.Activation
import org.xmlpull.v1.XmlSerializer

class RequestDocumentTag(private val stsRptTag: StsRptTag = StsRptTag()) :
    AbstractTag<Activation>() {

    override val tag: String
        get() = "Document"

    override fun serialize(xml: XmlSerializer, data: Activation?) {
        xml.run {
            startDocument(ENCONDING, true)

            xml.openAndCloseTag(tag) {

                // XmlSerializer accepts attributes only directly after a start tag, so these three
                // calls must come before stsRptTag writes any child. With an empty namespace, each
                // name, including the xmlns forms, is written exactly as given.
                attribute(
                    "",
                    ATTRIBUTE_XMLNS_XSD,
                    ATTRIBUTE_XMLNS_XSD_VALUE
                )
                attribute(
                    "",
                    ATTRIBUTE_XMLNS_XSI,
                    ATTRIBUTE_XMLNS_XSI_VALUE
                )
                attribute(
                    "",
                    ATTRIBUTE_XMLNS,
                    ATTRIBUTE_XMLNS_VALUE
                )

                stsRptTag.serialize(xml, data)
            }

            endDocument()
        }
    }

    companion object {
        private const val ENCONDING = "UTF-8"
        private const val ATTRIBUTE_XMLNS = "xmlns"
        private const val ATTRIBUTE_XMLNS_VALUE = "urn:StatusReportV02.1"
        private const val ATTRIBUTE_XMLNS_XSI = "xmlns:xsi"
        private const val ATTRIBUTE_XMLNS_XSI_VALUE = "http://www.w3.org/2001/XMLSchema-instance"
        private const val ATTRIBUTE_XMLNS_XSD = "xmlns:xsd"
        private const val ATTRIBUTE_XMLNS_XSD_VALUE = "http://www.w3.org/2001/XMLSchema"
    }
}
