package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.tx

import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.AbstractTag
import org.xmlpull.v1.XmlSerializer

/**
 * AuthstnReq > Tx > TxCaptr
 *
 * ```
 * <Tx>
 *     <TxCaptr>
 *         true | false
 *     </TxCaptr>
 * </Tx>
 * ```
 */
internal class TxCaptrTag : AbstractTag<Boolean>() {

    override fun serialize(xml: XmlSerializer, data: Boolean?) {
        // The element is always written, since a null flag becomes "true".
        doSerialize(
            xml = xml,
            tag = TAG,
            data = data.isToCapture()
        )
    }

    // Capture is requested unless explicitly disabled
    private fun Boolean?.isToCapture(): String = this?.toString() ?: "true"

    companion object {

        /**
         * Element name as written inside Tx.
         */
        private const val TAG = "TxCaptr"
    }
}
