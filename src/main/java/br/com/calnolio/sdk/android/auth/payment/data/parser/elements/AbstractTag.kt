/*
 * Base for tag elements: doSerialize writes the text from clearTagData, or empty text when that is
 * null, between matching start and end tags.
 */
package br.com.calnolio.sdk.android.auth.payment.data.parser.elements

import br.com.calnolio.sdk.android.auth.payment.data.parser.Element
import org.xmlpull.v1.XmlSerializer

abstract class AbstractTag<DataType> : Element<DataType> {

    /**
     * Null input stays null, so doSerialize then writes an empty element.
     */
    open fun clearTagData(data: String?) =
        data?.trim()

    protected fun doSerialize(xml: XmlSerializer, tag: String, data: String?) {
        openAndCloseTag(xml, tag) { xml.text(clearTagData(data) ?: "") }
    }

    protected fun openAndCloseTag(xml: XmlSerializer, tag: String, block: () -> Unit) {
        xml.startTag("", tag)
        block()
        xml.endTag("", tag)
    }
}
