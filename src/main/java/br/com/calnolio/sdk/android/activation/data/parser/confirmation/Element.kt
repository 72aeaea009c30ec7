/*
 * Contract for elements of the confirmation document: they write from data and read into new or
 * existing data.
 */
package br.com.calnolio.sdk.android.activation.data.parser.confirmation

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlSerializer

/**
 * One XML element of the confirmation document.
 */
interface Element<DataType> {
    fun serialize(xml: XmlSerializer, data: DataType? = null)
    fun deserialize(xml: XmlPullParser): DataType?
    fun deserialize(xml: XmlPullParser, data: DataType?)

    /**
     * Calls to block run between the empty-namespace start tag and end tag, so anything it writes
     * nests inside tag.
     */
    fun XmlSerializer.openAndCloseTag(tag: String, block: XmlSerializer.() -> Unit) {
        startTag("", tag)
        block()
        endTag("", tag)
    }
}
