/*
 * Writes the StsRpt part of the request: an outer StsRpt holding a Hdr element, an inner StsRpt
 * and a SctyTrlr element, in that order. Only the data-set branch receives the Activation. HdrTag,
 * POIIdTag and SctyTrlrTag are serialized with no data, so their output does not depend on the
 * request.
 */
package br.com.calnolio.sdk.android.activation.data.parser.activation.elements.marshal

import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.AbstractTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.hdr.HdrTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.poiid.POIIdTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.sctytrlr.SctyTrlrTag
import br.com.calnolio.sdk.android.activation.domain.model.api.request.Activation
import org.xmlpull.v1.XmlSerializer

class StsRptTag(
    private val hdrTag: HdrTag = HdrTag(),
    private val poiIdTag: POIIdTag = POIIdTag(),
    private val dataSetTag: RequestDataSetTag = RequestDataSetTag(),
    private val sctyTrlrTag: SctyTrlrTag = SctyTrlrTag()
) : AbstractTag<Activation>() {

    override val tag: String
        get() = "StsRpt"

    override fun serialize(xml: XmlSerializer, data: Activation?) {
        xml.run {

            // Both this element and the nested one take their name from the same tag property, so
            // the output has StsRpt directly inside StsRpt.
            openAndCloseTag(tag) {

                hdrTag.serialize(this)
                // Inner StsRpt element holding the terminal id and the data set
                openAndCloseTag(tag) {
                    poiIdTag.serialize(this)
                    dataSetTag.serialize(this, data)
                }

                sctyTrlrTag.serialize(this)
            }
        }
    }
}
