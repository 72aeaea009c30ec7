/*
 * Writes and reads the POIId element, which is made of a Tp child and an Issr child, each handled
 * by its own tag object. Serializing always writes Tp and then Issr with the fixed companion
 * values. Deserializing lets each known child consume itself, skips any other child and keeps
 * nothing.
 */
package br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.poiid

import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.AbstractTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.SkippingTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.TpTag
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlSerializer

class POIIdTag(
    private val tpTag: TpTag = TpTag(),
    private val issrTag: IssrTag = IssrTag()
) : AbstractTag<Nothing?>() {
    override val tag = "POIId"

    override fun serialize(xml: XmlSerializer, data: Nothing?) {
        openAndCloseTag(xml, tag) {
            tpTag.serialize(xml, TAG_TP_VALUE)
            issrTag.serialize(xml, TAG_ISSR_VALUE)
        }
    }

    override fun deserialize(xml: XmlPullParser, data: Nothing?) {
        readAndPassTag(xml, tag) {
            // Each branch must move the parser past one whole child, or hasEnded would be checked
            // on the same event forever.
            while (!hasEnded(xml)) {
                when (xml.name) {
                    tpTag.tag -> tpTag.deserialize(xml)
                    issrTag.tag -> issrTag.deserialize(xml)
                    else -> SkippingTag(xml.name).deserialize(xml)
                }
            }
        }
    }

    companion object {
        private const val TAG_TP_VALUE = "OPOI"
        private const val TAG_ISSR_VALUE = "TMGT"
    }
}
