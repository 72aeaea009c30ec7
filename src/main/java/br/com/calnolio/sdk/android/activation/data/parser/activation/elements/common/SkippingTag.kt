package br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlSerializer

// Reads past a tag and all of its nested children without keeping their content.
class SkippingTag(private val tagToSkip: String) : AbstractTag<Unit>() {
    override val tag: String
        get() = tagToSkip

    override fun serialize(xml: XmlSerializer, data: Unit?) = throw NotImplementedError()

    override fun deserialize(xml: XmlPullParser) {
        readAndPassTag(xml, tag) {
            // Each nested child is skipped recursively by its own name, so deeper nesting is
            // consumed too.
            while (!hasEnded(xml)) {
                val nameToSkip = xml.name
                SkippingTag(nameToSkip).deserialize(xml)
            }
        }
    }
}
