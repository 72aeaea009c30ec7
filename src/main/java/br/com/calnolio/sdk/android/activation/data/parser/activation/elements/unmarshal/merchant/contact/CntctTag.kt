/*
 * Builds a Contact from a Cntct XML element, dispatching on each child element name until hasEnded
 * reports the end of the element. Email and Nm children go to their replaceable
 * constructor-supplied parsers, and only non-null results set email and name. Any other child goes
 * to a SkippingTag, and its result is not stored.
 */
package br.com.calnolio.sdk.android.activation.data.parser.activation.elements.unmarshal.merchant.contact

import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.AbstractTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.NmTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.SkippingTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.response.Contact
import org.xmlpull.v1.XmlPullParser

class CntctTag(
    private val emailTag: EmailTag = EmailTag(),
    private val nmTag: NmTag = NmTag()
) : AbstractTag<Contact>() {

    override val tag: String
        get() = "Cntct"

    override fun deserialize(xml: XmlPullParser): Contact {
        return Contact().apply {
            readAndPassTag(xml, tag) {
                while (!hasEnded(xml)) {
                    when (xml.name) {
                        emailTag.tag -> emailTag.deserialize(xml)?.let { email = it }
                        nmTag.tag -> nmTag.deserialize(xml)?.let { name = it }
                        else -> SkippingTag(xml.name).deserialize(xml)
                    }
                }
            }
        }
    }
}
