/*
 * Base for XML element writers that frames whatever a block writes between start and end tags in
 * the empty namespace.
 */
package br.com.calnolio.sdk.android.auth.capture.data.parser.elements

import br.com.calnolio.sdk.android.auth.capture.data.parser.Element
import org.xmlpull.v1.XmlSerializer

abstract class AbstractTag<DataType> : Element<DataType> {

  protected fun doSerialize(xml: XmlSerializer, tag: String, data: String?) {
    openAndCloseTag(xml, tag) {
      serializeData(xml, data)
    }
  }

  private fun serializeData(serializer: XmlSerializer, s: String?) {
    // Null becomes an empty string, so a null value still produces an element with empty text and
    // is not left out; surrounding whitespace is trimmed.
    val s = s?.trim() ?: ""
    serializer.text(s)
  }

  protected fun openAndCloseTag(xml: XmlSerializer, tag: String, block: () -> Unit) {
    xml.startTag("", tag)
    block()
    xml.endTag("", tag)
  }
}
