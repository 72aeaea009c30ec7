/*
 * Writes the DataSet element: first an inline Id wrapper holding a fixed Tp value, then the Cntt
 * element, which carries the Confirmation further down.
 */
package br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.marshal

import br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.common.AbstractTag
import br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.common.TpTag
import br.com.calnolio.sdk.android.activation.data.parser.confirmation.request.Confirmation
import org.xmlpull.v1.XmlSerializer

internal class DataSetTag(
    private val tpTag: TpTag = TpTag(),
    private val cnttTag: CnttTag = CnttTag()
) : AbstractTag<Confirmation?>() {

    override val tag: String = "DataSet"

    override fun serialize(xml: XmlSerializer, data: Confirmation?) {
        xml.openAndCloseTag(tag) {
            // Id is closed before cnttTag runs, so Cntt is written as its sibling. Moving the
            // cnttTag call into this block would nest Cntt inside Id and change the document
            // shape.
            xml.openAndCloseTag(TAG_ID) {
                tpTag.serialize(xml, TAG_TP_VALUE)
            }
            cnttTag.serialize(xml, data)
        }
    }

    companion object {
        private const val TAG_ID = "Id"
        private const val TAG_TP_VALUE = "STRP"
    }
}
