/*
 * Writes DataSetReqrd containing an Id element, which in turn holds a Tp child with a fixed value.
 */
package br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.marshal

import br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.common.AbstractTag
import br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.common.TpTag
import org.xmlpull.v1.XmlSerializer

internal class DataSetReqrdTag(
    private val tpTag: TpTag = TpTag()
) : AbstractTag<Nothing?>() {

    override val tag: String = "DataSetReqrd"

    override fun serialize(xml: XmlSerializer, data: Nothing?) {
        xml.openAndCloseTag(tag) {
            // The Id wrapper is written inline with openAndCloseTag rather than through a
            // dedicated tag class, so its element name lives in TAG_ID here.
            xml.openAndCloseTag(TAG_ID) {
                tpTag.serialize(xml, TAG_TP_VALUE)
            }
        }
    }

    companion object {
        private const val TAG_ID = "Id"
        private const val TAG_TP_VALUE = "MGTP"
    }
}
