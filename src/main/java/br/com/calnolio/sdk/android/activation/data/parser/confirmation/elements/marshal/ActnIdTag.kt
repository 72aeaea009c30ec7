/*
 * Writes an ActnId element holding a fixed ActnTp value followed by a DataSetId child. Neither
 * depends on input, so the output never varies.
 */
package br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.marshal

import br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.common.AbstractTag
import br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.common.ActnTpTag
import org.xmlpull.v1.XmlSerializer

internal class ActnIdTag(
    private val actnTpTag: ActnTpTag = ActnTpTag(),
    private val dataSetIdTag: DataSetIdTag = DataSetIdTag()
) : AbstractTag<Nothing?>() {

    override val tag: String = "ActnId"

    override fun serialize(xml: XmlSerializer, data: Nothing?) {
        xml.openAndCloseTag(tag) {
            actnTpTag.serialize(xml, TAG_ACTNTP_VALUE)
            // Called without a data argument because DataSetIdTag takes Nothing? and writes only
            // constants.
            dataSetIdTag.serialize(xml)
        }
    }

    companion object {
        private const val TAG_ACTNTP_VALUE = "DWNL"
    }
}
