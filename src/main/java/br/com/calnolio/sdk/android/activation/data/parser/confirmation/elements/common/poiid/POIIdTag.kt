/*
 * Writes the POIId element for a confirmation. It takes the merchant id from the Confirmation and
 * adds fixed Tp and Issr values, each written by its own injected child tag. The order of calls
 * inside the block sets the order of the child elements in the output.
 */
package br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.common.poiid

import br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.common.AbstractTag
import br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.common.IdTag
import br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.common.TpTag
import br.com.calnolio.sdk.android.activation.data.parser.confirmation.request.Confirmation
import org.xmlpull.v1.XmlSerializer

internal class POIIdTag(
    private val idTag: IdTag = IdTag(),
    private val tpTag: TpTag = TpTag(),
    private val issrTag: IssrTag = IssrTag()
) : AbstractTag<Confirmation?>() {

    override val tag: String = "POIId"

    override fun serialize(xml: XmlSerializer, data: Confirmation?) {
        xml.openAndCloseTag(tag) {
            // A null Confirmation does not skip this child; it passes null on to idTag.
            idTag.serialize(xml, data?.merchantId)
            tpTag.serialize(xml, TAG_TP_VALUE)
            issrTag.serialize(xml, TAG_ISSR_VALUE)
        }
    }

    companion object {
        private const val TAG_TP_VALUE = "OPOI"
        private const val TAG_ISSR_VALUE = "TMGT"
    }
}
