/*
 * Builds the request's DataSet element from an Id group followed by a Cntt block. The Id group's
 * Tp is the constant TAG_TP_VALUE. RequestCnttTag writes the Cntt content from the same
 * Activation.
 */
package br.com.calnolio.sdk.android.activation.data.parser.activation.elements.marshal

import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.AbstractTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.TpTag
import br.com.calnolio.sdk.android.activation.domain.model.api.request.Activation
import org.xmlpull.v1.XmlSerializer

class RequestDataSetTag(
    private val cnttTag: RequestCnttTag = RequestCnttTag(),
    private val tpTag: TpTag = TpTag()
) : AbstractTag<Activation>() {

    override val tag: String
        get() = "DataSet"

    override fun serialize(xml: XmlSerializer, data: Activation?) {
        xml.openAndCloseTag(tag) {
            // The Id group is written before the Cntt block. Swapping these two calls would
            // reverse the children's order in the output.
            xml.openAndCloseTag(TAG_ID) { tpTag.serialize(xml, TAG_TP_VALUE) }
            cnttTag.serialize(xml, data)
        }
    }

    companion object {
        private const val TAG_ID = "Id"
        private const val TAG_TP_VALUE = "STRP"
    }
}
