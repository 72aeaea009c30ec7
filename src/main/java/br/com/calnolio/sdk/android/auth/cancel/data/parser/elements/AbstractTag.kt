/*
 * Base for cancellation XML tags, with helpers that wrap nested output in start and end tags or
 * write one trimmed text element.
 */
package br.com.calnolio.sdk.android.auth.cancel.data.parser.elements

import br.com.calnolio.sdk.android.auth.cancel.data.parser.Element
import org.xmlpull.v1.XmlSerializer

abstract class AbstractTag<DataType> : Element<DataType> {

    protected fun doSerialize(
        xml: XmlSerializer,
        tag: String,
        data: String?
    ) {
        openAndCloseTag(xml, tag) {
            // Null still writes the element, left empty; " A " is written as "A".
            val formattedData = data?.trim() ?: ""
            xml.text(formattedData)
        }
    }

    protected fun openAndCloseTag(
        xml: XmlSerializer,
        tag: String,
        block: () -> Unit
    ) {
        xml.startTag("", tag)
        block.invoke()
        xml.endTag("", tag)
    }
}
