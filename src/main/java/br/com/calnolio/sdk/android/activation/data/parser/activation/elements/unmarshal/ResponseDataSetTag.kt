/*
 * Walks a DataSet element and passes the caller's Merchant down to ResponseCnttTag, so the Cntt
 * contents are written onto it. The Id child is read only to move past it and its value is
 * dropped; other children are skipped.
 */
package br.com.calnolio.sdk.android.activation.data.parser.activation.elements.unmarshal

import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.AbstractTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.SkippingTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.response.Merchant
import org.xmlpull.v1.XmlPullParser

class ResponseDataSetTag(
    private val idTag: ResponseIdTag = ResponseIdTag(),
    private val cnttTag: ResponseCnttTag = ResponseCnttTag()
) : AbstractTag<Merchant>() {

    override val tag: String = "DataSet"

    override fun deserialize(xml: XmlPullParser, data: Merchant?) {
        readAndPassTag(xml, tag) {
            while (!hasEnded(xml)) {
                when(xml.name) {
                    idTag.tag -> idTag.deserialize(xml)
                    cnttTag.tag -> cnttTag.deserialize(xml, data)
                    else -> SkippingTag(xml.name).deserialize(xml)
                }
            }
        }
    }

}
