/*
 * Base for XML elements that write themselves through an XmlSerializer and read themselves from an
 * XmlPullParser. Subclasses set tag and override only the serialize or deserialize form they need,
 * and the other forms throw NotImplementedError. A parent tag calls readAndPassTag on the shared
 * parser and, inside the block, calls child tags until hasEnded sees the parent's end tag.
 */
package br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common

import br.com.calnolio.sdk.android.activation.data.parser.activation.Element
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlSerializer

abstract class AbstractTag<DataType> : Element<DataType> {
    abstract val tag: String

    override fun serialize(xml: XmlSerializer, data: DataType?): Unit = throw NotImplementedError()

    override fun deserialize(xml: XmlPullParser): DataType? = throw NotImplementedError()

    override fun deserialize(xml: XmlPullParser, data: DataType?): Unit = throw NotImplementedError()

    fun hasEnded(xml: XmlPullParser): Boolean = xml.eventType == XmlPullParser.END_TAG && xml.name == this.tag

    protected fun openAndCloseTag(xml: XmlSerializer, tag: String, block: () -> Unit) {
        xml.startTag("", tag)
        block()
        xml.endTag("", tag)
    }

    protected fun doSerialize(xml: XmlSerializer, tag: String, data: String?) {
        openAndCloseTag(xml, tag) {
            // A null value becomes empty text, and text is trimmed, so " 2.0 " is written as
            // "2.0".
            xml.text(data?.trim() ?: "")
        }
    }

    protected fun doDeserialize(xml: XmlPullParser, tag: String): String? {
        var retorno: String? = null
        readAndPassTag(xml, tag) { value ->
            retorno = value
        }
        // Stays null when the element holds no text, as in <Tag/>, where next() lands straight on
        // the end tag.
        return retorno
    }

    // Expects the parser on the start tag; hands its text (if any) to the block and leaves the parser past the end tag.
    protected fun readAndPassTag(xml: XmlPullParser, tag: String, block: (String?) -> Unit) {
        check(xml.eventType == XmlPullParser.START_TAG)
        check(xml.name == tag)
        val text = if (xml.next() == XmlPullParser.TEXT) {
            xml.text.also { xml.next() }
        } else {
            null
        }

        block(text)

        check(xml.eventType == XmlPullParser.END_TAG)
        check(xml.name == tag)
        // Skips one whitespace text event after the end tag, so the parser rests on the next
        // sibling's start tag or the parent's end tag.
        if (xml.next() == XmlPullParser.TEXT) xml.next()
    }
}
