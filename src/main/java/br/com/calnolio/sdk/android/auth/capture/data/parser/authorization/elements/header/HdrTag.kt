/*
 * Writes an Hdr element to an XML stream, nesting the message function tag (given the fixed CMPV
 * code) and then the protocol version tag inside it. The data parameter is typed Nothing?, so the
 * only value callers can pass is null.
 */
package br.com.calnolio.sdk.android.auth.capture.data.parser.authorization.elements.header

import br.com.calnolio.sdk.android.auth.capture.data.parser.elements.AbstractTag
import br.com.calnolio.sdk.android.auth.capture.data.parser.elements.MsgFctnTag
import br.com.calnolio.sdk.android.auth.capture.data.parser.elements.PrtcolVrsnTag
import org.xmlpull.v1.XmlSerializer

internal class HdrTag(
  private val msgFctnTag: MsgFctnTag = MsgFctnTag(),
  private val prtcolVrsnTag: PrtcolVrsnTag = PrtcolVrsnTag()
) : AbstractTag<Nothing?>() {

  companion object {

    private const val TAG = "Hdr"
    private const val MESSAGE_FUNCTION = "CMPV"

  }

  override fun serialize(xml: XmlSerializer, data: Nothing?) {
    openAndCloseTag(xml, TAG) {
      msgFctnTag.serialize(xml, MESSAGE_FUNCTION)
      prtcolVrsnTag.serialize(xml)
    }
  }
}
