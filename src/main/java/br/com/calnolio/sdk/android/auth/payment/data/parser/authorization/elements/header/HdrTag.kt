/*
 * Writes the Hdr element in this order: a message function fixed to AUTQ, the protocol version,
 * then the initiating party built from the app info. Only the initiating party depends on the data
 * passed in.
 */
package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.header

import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.AbstractTag
import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.MsgFctnTag
import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.PrtcolVrsnTag
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.ApiAppInfo
import org.xmlpull.v1.XmlSerializer

class HdrTag(
    private val msgFctnTag: MsgFctnTag = MsgFctnTag(),
    private val prtcolVrsnTag: PrtcolVrsnTag = PrtcolVrsnTag(),
    private val initgPtyTag: InitgPtyTag = InitgPtyTag()
) : AbstractTag<ApiAppInfo>() {

    override fun serialize(xml: XmlSerializer, data: ApiAppInfo?) {
        openAndCloseTag(xml, TAG) {
            msgFctnTag.serialize(xml, MESSAGE_FUNCTION)
            // This call takes no data, so the protocol version written never changes with the app
            // info.
            prtcolVrsnTag.serialize(xml)
            initgPtyTag.serialize(xml, data)
        }
    }

    companion object {
        private const val TAG = "Hdr"
        private const val MESSAGE_FUNCTION = "AUTQ"
    }
}
