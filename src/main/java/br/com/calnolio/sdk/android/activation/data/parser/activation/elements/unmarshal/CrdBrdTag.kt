/*
 * Builds one CardBrand from a CrdBrd element. The name of each child is matched against the id,
 * description and brand type tags, and the parsed value is written onto the same CardBrand; other
 * children go to SkippingTag.
 */
package br.com.calnolio.sdk.android.activation.data.parser.activation.elements.unmarshal

import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.AbstractTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.BrandTypeTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.DescriptionTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.IdTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.SkippingTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.response.CardBrand
import org.xmlpull.v1.XmlPullParser

class CrdBrdTag(
    private val idTag: IdTag = IdTag(),
    private val descriptionTag: DescriptionTag = DescriptionTag(),
    private val brandTypeTag: BrandTypeTag = BrandTypeTag()
) : AbstractTag<CardBrand>() {

    override val tag: String = "CrdBrd"

    override fun deserialize(xml: XmlPullParser): CardBrand {
        // Fields whose child element is absent keep whatever CardBrand() sets, and a repeated
        // child overwrites the value read before it.
        val xmlCardBrand = CardBrand()
        readAndPassTag(xml, tag) {
            while (!hasEnded(xml)) {
                when(xml.name) {
                    // Id and brand type are stored as Int through toInt, so the value each of
                    // these child tags yields must be readable as an Int.
                    idTag.tag -> idTag.deserialize(xml)?.let { xmlCardBrand.id = it.toInt() }
                    descriptionTag.tag -> descriptionTag.deserialize(xml)?.let { xmlCardBrand.description = it }
                    brandTypeTag.tag -> brandTypeTag.deserialize(xml)?.let { xmlCardBrand.type = it.toInt() }
                    else -> SkippingTag(xml.name).deserialize(xml)
                }
            }
        }
        return xmlCardBrand
    }

}
