/*
 * Reads an AccptrCfgtn element into a Merchant. Each call creates a new Merchant and hands it to
 * ResponseDataSetTag, which fills it in place. POIId is read with no target, so its result is
 * dropped, and unrecognised children go through SkippingTag.
 */
package br.com.calnolio.sdk.android.activation.data.parser.activation.elements.unmarshal

import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.AbstractTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.SkippingTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.poiid.POIIdTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.response.Merchant
import org.xmlpull.v1.XmlPullParser

class AccptrCfgtnTag(
    private val poiIdTag: POIIdTag = POIIdTag(),
    private val responseDataSetTag: ResponseDataSetTag = ResponseDataSetTag()
) : AbstractTag<Merchant>() {

    override val tag: String = "AccptrCfgtn"

    override fun deserialize(xml: XmlPullParser): Merchant {
        // This Merchant is returned as is even when no DataSet child appears, so callers then get
        // an unfilled Merchant.
        val xmlMerchant = Merchant()
        readAndPassTag(xml, tag) {
            while (!hasEnded(xml)) {
                when (xml.name) {
                    poiIdTag.tag -> poiIdTag.deserialize(xml, null)
                    responseDataSetTag.tag -> responseDataSetTag.deserialize(xml, xmlMerchant)
                    else -> SkippingTag(xml.name).deserialize(xml)
                }
            }
        }
        return xmlMerchant
    }

}
