/*
 * Collects every CrdBrd child of a CrdBrdTbl element into a list of CardBrand, parsing each one
 * with the same CrdBrdTag instance; other children are skipped.
 */
package br.com.calnolio.sdk.android.activation.data.parser.activation.elements.unmarshal

import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.AbstractTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.SkippingTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.response.CardBrand
import org.xmlpull.v1.XmlPullParser

class CrdBrdTblTag(
    private val crdBrdTag: CrdBrdTag = CrdBrdTag()
) : AbstractTag<List<CardBrand>>() {

    override val tag: String = "CrdBrdTbl"

    override fun deserialize(xml: XmlPullParser): List<CardBrand> {
        // Entries keep document order and duplicates stay as separate entries. A table with no
        // CrdBrd children yields an empty list, not null.
        val crdBrdList = mutableListOf<CardBrand>()
        readAndPassTag(xml, tag) {
            while (!hasEnded(xml)) {
                when(xml.name) {
                    crdBrdTag.tag ->
                        crdBrdTag.deserialize(xml)?.let { crdBrdList.add(it) }
                    else -> SkippingTag(xml.name).deserialize(xml)
                }
            }
        }
        return crdBrdList
    }

}
