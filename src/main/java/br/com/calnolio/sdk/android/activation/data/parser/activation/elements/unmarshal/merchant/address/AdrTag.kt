/*
 * Builds an Address from an Adr XML element by dispatching on each child element's name and
 * copying recognised values into the matching Address property. The seven child parsers are
 * constructor parameters with defaults, so any of them can be swapped in. When a child parser
 * returns null, that property keeps the value Address() gave it.
 */
package br.com.calnolio.sdk.android.activation.data.parser.activation.elements.unmarshal.merchant.address

import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.AbstractTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.SkippingTag
import br.com.calnolio.sdk.android.activation.data.parser.activation.response.Address
import org.xmlpull.v1.XmlPullParser

class AdrTag(
    private val cityTag: CityTag = CityTag(),
    private val dstrctTag: DstrctTag = DstrctTag(),
    private val strtTag: StrtTag = StrtTag(),
    private val drNbTag: DrNbTag = DrNbTag(),
    private val cmplmtTag: CmplmtTag = CmplmtTag(),
    private val nghbhdTag: NghbhdTag = NghbhdTag(),
    private val zipCdTag: ZipCdTag = ZipCdTag()
) : AbstractTag<Address>() {
    override val tag: String
        get() = "Adr"

    override fun deserialize(xml: XmlPullParser): Address {
        return Address().apply {
            readAndPassTag(xml, tag) {
                // Repeats the name dispatch until hasEnded reports that the Adr element is
                // finished.
                while (!hasEnded(xml)) {
                    when (xml.name) {
                        cityTag.tag -> cityTag.deserialize(xml)?.let { city = it }
                        // Dstrct is stored in state, not in a district property.
                        dstrctTag.tag -> dstrctTag.deserialize(xml)?.let { state = it }
                        strtTag.tag -> strtTag.deserialize(xml)?.let { street = it }
                        drNbTag.tag -> drNbTag.deserialize(xml)?.let { number = it }
                        cmplmtTag.tag -> cmplmtTag.deserialize(xml)?.let { complement = it }
                        nghbhdTag.tag -> nghbhdTag.deserialize(xml)?.let { neighborhood = it }
                        zipCdTag.tag -> zipCdTag.deserialize(xml)?.let { zipCode = it }
                        else -> {
                            // Any other child name goes to a new SkippingTag for that name, and
                            // its result is not stored.
                            SkippingTag(xml.name).deserialize(xml)
                        }
                    }
                }
            }
        }
    }
}
