/*
 * Writes the Evt element: a fixed Rslt value followed by the ActnId element. Neither depends on
 * input data.
 */
package br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.marshal

import br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.common.AbstractTag
import br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.common.RsltTag
import org.xmlpull.v1.XmlSerializer

internal class EvtTag(
    private val rsltTag: RsltTag = RsltTag(),
    private val actnIdTag: ActnIdTag = ActnIdTag()
) : AbstractTag<Nothing?>() {

    override val tag: String = "Evt"

    override fun serialize(xml: XmlSerializer, data: Nothing?) {
        xml.openAndCloseTag(tag) {
            // Rslt must come before ActnId, because the order of calls in the block is the order
            // written to the output.
            rsltTag.serialize(xml, TAG_RSLT_VALUE)
            actnIdTag.serialize(xml)
        }
    }

    companion object {
        private const val TAG_RSLT_VALUE = "SUCC"
    }
}
