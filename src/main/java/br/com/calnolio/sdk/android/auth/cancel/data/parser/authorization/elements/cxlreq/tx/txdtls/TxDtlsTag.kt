/*
 * Writes the TxDtls XML element for a cancellation, nesting currency, total amount and reason
 * elements taken from an InternalCancellation, in that fixed order.
 */
package br.com.calnolio.sdk.android.auth.cancel.data.parser.authorization.elements.cxlreq.tx.txdtls

import br.com.calnolio.sdk.android.auth.cancel.data.parser.InternalCancellation
import br.com.calnolio.sdk.android.auth.cancel.data.parser.elements.AbstractTag
import org.xmlpull.v1.XmlSerializer

class TxDtlsTag(
    private val ccyTag: CcyTag = CcyTag(),
    private val ttlAmtTag: TtlAmtTag = TtlAmtTag(),
    private val rsnTag: RsnTag = RsnTag()
) : AbstractTag<InternalCancellation>() {

    override fun serialize(xml: XmlSerializer, data: InternalCancellation?) {
        openAndCloseTag(xml, TAG) {
            // Null data or transactionInfo skips nothing: TxDtls is still opened and closed, and
            // the currency and amount tags receive null.
            val transactionInfo = data?.transactionInfo
            ccyTag.serialize(xml, transactionInfo?.currency)
            ttlAmtTag.serialize(xml, transactionInfo?.amount)
            rsnTag.serialize(xml, data?.cancellationReason?.code.toString())
        }
    }

    companion object {
        private const val TAG = "TxDtls"
    }
}
