/*
 * Serves as the base for XML element handlers, which write values through an XmlSerializer and
 * read them from an XmlPullParser. A subclass names its element in tag and overrides only the
 * serialize or deserialize members it supports; any member it leaves alone throws
 * NotImplementedError. readAndPassTag expects the parser to be on the named start tag. It passes
 * the optional text to a callback and leaves the parser past the end tag.
 */
package br.com.calnolio.sdk.android.activation.data.parser.confirmation.elements.common

import br.com.calnolio.sdk.android.activation.data.parser.confirmation.Element

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlSerializer

internal abstract class AbstractTag<DataType> : Element<DataType> {
    abstract val tag: String

    open override fun serialize(xml: XmlSerializer, data: DataType?) {
        throw NotImplementedError()
    }

    override fun deserialize(xml: XmlPullParser): DataType? {
        throw NotImplementedError()
    }

    override fun deserialize(xml: XmlPullParser, data: DataType?) {
        throw NotImplementedError()
    }

    /**
     * This is true only when the parser is on this element's own closing tag.
     */
    fun hasEnded(xml: XmlPullParser) = xml.eventType == XmlPullParser.END_TAG &&
            xml.name == tag

    protected fun doSerialize(xml: XmlSerializer, tag: String, data: String?) = openAndCloseTag(xml, tag) {
        // A null value is written as an empty element, and text is trimmed, so " 12 " is written
        // as "12".
        xml.text(data?.trim() ?: "")
    }

    protected fun doDeserialize(xml: XmlPullParser, tag: String): String? {
        var result: String? = null

        readAndPassTag(xml, tag) {
            result = it
        }

        return result
    }

    protected fun readAndPassTag(xml: XmlPullParser, tag: String, block: (tagValue: String?) -> Unit) {
        check(xml.eventType == XmlPullParser.START_TAG)
        check(xml.name == tag)

        var tagValue: String? = null

        // An empty element goes straight to END_TAG here, so the callback receives null.
        if (xml.next() == XmlPullParser.TEXT) {
            tagValue = xml.text

            xml.next()
        }

        block.invoke(tagValue)

        check(xml.eventType == XmlPullParser.END_TAG)
        check(xml.name == tag)

        // This skips one text event, such as indentation, so that the next start or end tag
        // becomes current.
        if (xml.next() == XmlPullParser.TEXT)
            xml.next()
    }

    protected fun openAndCloseTag(xml: XmlSerializer, tag: String, block: () -> Unit) {
        xml.startTag("", tag)
        block()
        xml.endTag("", tag)
    }
}
