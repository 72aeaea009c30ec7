/*
 * Reads an Id element and its Tp, Vrsn and Nm children, and hands any other child to a
 * SkippingTag. Nothing it reads is kept. The return type is Nothing and the result is always null,
 * so the caller only gets the parser moved past the element.
 */
package br.com.calnolio.sdk.android.activation.data.parser.activation.elements.unmarshal

import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.AbstractTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.NmTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.SkippingTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.TpTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.VrsnTag
import org.xmlpull.v1.XmlPullParser

class ResponseIdTag(
    private val tpTag: TpTag = TpTag(),
    private val vrsnTag: VrsnTag = VrsnTag(),
    private val nmTag: NmTag = NmTag()
) : AbstractTag<Nothing>() {
    override val tag: String = "Id"

    override fun deserialize(xml: XmlPullParser): Nothing? {
        readAndPassTag(xml, tag) {
            // Each branch passes the parser to a child tag's deserialize, so those calls are what
            // move the loop forward until hasEnded reports true.
            while (!hasEnded(xml)) {
                when (xml.name) {
                    tpTag.tag -> {
                        tpTag.deserialize(xml)
                    }
                    vrsnTag.tag -> {
                        vrsnTag.deserialize(xml)
                    }
                    nmTag.tag -> {
                        nmTag.deserialize(xml)
                    }
                    else -> {
                        SkippingTag(xml.name).deserialize(xml)
                    }
                }
            }
        }
        return null
    }
}
