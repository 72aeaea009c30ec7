/*
 * Writes a SctyTrlr element whose only content is a CnttTp child holding a fixed constant. It
 * takes no data, so its output is the same on every call.
 */
package br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.common.sctytrlr

import br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.common.AbstractTag
import org.xmlpull.v1.XmlSerializer

internal class SctyTrlrTag(
    private val cnttTpTag: CnttTpTag = CnttTpTag()
) : AbstractTag<Nothing?>() {

    override val tag: String = "SctyTrlr"

    override fun serialize(xml: XmlSerializer, data: Nothing?) {
        xml.openAndCloseTag(tag) {
            cnttTpTag.serialize(xml, TAG_CNTT_TP)
        }
    }

    companion object {
        private const val TAG_CNTT_TP = "DATA"
    }
}
