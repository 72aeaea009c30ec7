/*
 * Writes the fixed Hdr XML element of a cancellation message: a message function element with a
 * constant code, followed by a protocol version element.
 */
package br.com.calnolio.sdk.android.auth.cancel.data.parser.authorization.elements.header

import br.com.calnolio.sdk.android.auth.cancel.data.parser.elements.AbstractTag
import br.com.calnolio.sdk.android.auth.cancel.data.parser.elements.MsgFctnTag
import br.com.calnolio.sdk.android.auth.cancel.data.parser.elements.PrtcolVrsnTag
import org.xmlpull.v1.XmlSerializer

class HdrTag(
    private val msgFctnTag: MsgFctnTag = MsgFctnTag(),
    private val prtcolVrsnTag: PrtcolVrsnTag = PrtcolVrsnTag()
) : AbstractTag<Void?>() {

    /**
     * The data argument is never read, so every call writes the same header whatever is passed in.
     */
    override fun serialize(xml: XmlSerializer, data: Void?) {
        openAndCloseTag(xml, TAG) {
            msgFctnTag.serialize(xml, MESSAGE_FUNCTION)
            prtcolVrsnTag.serialize(xml)
        }
    }

    companion object {
        private const val MESSAGE_FUNCTION = "CCAQ"
        private const val TAG = "Hdr"
    }
}
