package br.com.calnolio.sdk.android.auth.cancel.data.parser.authorization.elements.cxlreq.tx

import br.com.calnolio.sdk.android.auth.cancel.data.parser.elements.AbstractTag
import org.xmlpull.v1.XmlSerializer

/**
 * Builds the `<TxCaptr>` capture flag tag.
 *
 * Only sends `false` when the caller explicitly disables capture; otherwise uses `true`.
 */
class TxCaptrTag : AbstractTag<Boolean>() {

    override fun serialize(xml: XmlSerializer, data: Boolean?): Unit = with(xml) {
        doSerialize(xml, TAG, isToCapture(data))
    }

    /**
     * Null means "not specified" and maps to "true"; only an explicit false is sent as "false".
     */
    private fun isToCapture(isToCapture: Boolean?): String = isToCapture?.toString() ?: true.toString()

    companion object {
        private const val TAG = "TxCaptr"
    }
}
