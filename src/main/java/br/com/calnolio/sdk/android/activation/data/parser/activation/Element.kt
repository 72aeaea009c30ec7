package br.com.calnolio.sdk.android.activation.data.parser.activation

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlSerializer

/**
 * One XML element that can be written from, or read into, its data.
 */
interface Element<DataType> {
    /**
     * With data left null, the element is written without it.
     */
    fun serialize(xml: XmlSerializer, data: DataType? = null)
    fun deserialize(xml: XmlPullParser): DataType?
    fun deserialize(xml: XmlPullParser, data: DataType?)

    /**
     * Every start tag gets its end tag, with block's output nested between them. No namespace is
     * used.
     */
    fun XmlSerializer.openAndCloseTag(tag: String, block: XmlSerializer.() -> Unit) {
        startTag("", tag)
        block()
        endTag("", tag)
    }
}
