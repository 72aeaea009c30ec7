/*
 * Writes and reads the SctyTrlr element, whose one handled child comes from the injected
 * CnttTpTag. Serializing always gives that child the fixed TAG_CNTT_TP value. Deserializing reads
 * the element without keeping the CnttTp value.
 */
package br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.sctytrlr

import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.AbstractTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.SkippingTag
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlSerializer

class SctyTrlrTag(private val cnttTpTag: CnttTpTag = CnttTpTag()) : AbstractTag<Nothing>() {

    override val tag: String
        get() = "SctyTrlr"

    override fun serialize(xml: XmlSerializer, data: Nothing?) {
        xml.openAndCloseTag(tag) {
            cnttTpTag.serialize(xml, TAG_CNTT_TP)
        }
    }

    override fun deserialize(xml: XmlPullParser, data: Nothing?) = with(xml) {
        readAndPassTag(xml, tag) {
            while (!hasEnded(xml)) {
                when (name) {
                    // Any other child name goes to a SkippingTag, so the loop can step past it
                    // without reading it.
                    cnttTpTag.tag -> cnttTpTag.deserialize(xml)
                    else -> SkippingTag(name).deserialize(xml)
                }
            }
        }
    }

    companion object {
        private const val TAG_CNTT_TP = "DATA"
    }
}
