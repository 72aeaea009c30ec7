/*
 * Emits a fixed DataSetReqrd element: an Id wrapper whose Tp child carries the constant
 * TAG_TP_VALUE. It takes no input, so every call produces the same output, and the class overrides
 * no deserialize.
 */
package br.com.calnolio.sdk.android.activation.data.parser.activation.elements.marshal

import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.AbstractTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.TpTag
import org.xmlpull.v1.XmlSerializer

class DataSetReqrdTag(private val tpTag: TpTag = TpTag()) : AbstractTag<Nothing>() {

    override val tag: String
        get() = "DataSetReqrd"

    override fun serialize(xml: XmlSerializer, data: Nothing?) {
        xml.openAndCloseTag(tag) {
            xml.openAndCloseTag(TAG_ID) { tpTag.serialize(xml, TAG_TP_VALUE) }
        }
    }

    companion object {
        private const val TAG_ID = "Id"
        private const val TAG_TP_VALUE = "MRPR"
    }
}
