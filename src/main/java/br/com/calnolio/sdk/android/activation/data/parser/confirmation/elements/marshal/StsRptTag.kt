/*
 * Builds the outer StsRpt element of the confirmation message: a header, then an inner StsRpt
 * holding the POI identification and data set taken from the Confirmation, then a security
 * trailer. The child tags default to fresh instances, and their fixed call order sets the element
 * sequence in the XML.
 */
package br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.marshal

import br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.common.AbstractTag
import br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.common.hdr.HdrTag
import br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.common.poiid.POIIdTag
import br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.common.sctytrlr.SctyTrlrTag
import br.com.calnolio.sdk.android.activation.data.parser.confirmation.request.Confirmation
import org.xmlpull.v1.XmlSerializer

internal class StsRptTag(
        private val hdrTag: HdrTag = HdrTag(),
        private val poiIdTag: POIIdTag = POIIdTag(),
        private val dataSetTag: DataSetTag = DataSetTag(),
        private val sctyTrlrTag: SctyTrlrTag = SctyTrlrTag()
) : AbstractTag<Confirmation>() {

    override val tag = "StsRpt"

    override fun serialize(xml: XmlSerializer, data: Confirmation?) {
        openAndCloseTag(xml, tag) {
            // The header and the trailer get no Confirmation, so only the inner body changes with
            // data.
            hdrTag.serialize(xml)
            // The report body is wrapped in an inner element with the same name
            openAndCloseTag(xml, tag) {
                poiIdTag.serialize(xml, data)
                dataSetTag.serialize(xml, data)
            }
            sctyTrlrTag.serialize(xml)
        }
    }
}
