/*
 * Reads a TermnlParams element and returns the card brands from its CrdBrdTbl child, skipping all
 * other children.
 */
package br.com.calnolio.sdk.android.activation.data.parser.activation.elements.unmarshal

import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.AbstractTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.SkippingTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.response.CardBrand
import org.xmlpull.v1.XmlPullParser

class TermnlParamsTag(
    private val crdBrdTblTag: CrdBrdTblTag = CrdBrdTblTag()
) : AbstractTag<List<CardBrand>>() {
    override val tag: String = "TermnlParams"

    override fun deserialize(xml: XmlPullParser): List<CardBrand> {
        // Starts empty, so a TermnlParams with no CrdBrdTbl yields an empty list rather than null.
        var brands: List<CardBrand> = listOf()
        readAndPassTag(xml, tag) {
            while (!hasEnded(xml)) {
                when (xml.name) {
                    crdBrdTblTag.tag -> {
                        // Each CrdBrdTbl replaces the list instead of adding to it: with two
                        // tables, only the second one's brands are returned.
                        crdBrdTblTag.deserialize(xml)?.let { brands = it }
                    }
                    else -> {
                        SkippingTag(xml.name).deserialize(xml)
                    }
                }
            }
        }
        return brands
    }
}
