/*
 * Writes the Tx part of a capture request: a new TxId, an OrgnlTx block holding the transaction
 * key through RcptTxIdTag, then TxDtls built from the whole request. The three children are
 * written in that fixed order inside the Tx block.
 */
package br.com.calnolio.sdk.android.auth.capture.data.parser.authorization.elements.cmpltnadvc.tx

import br.com.calnolio.sdk.android.auth.capture.data.parser.authorization.elements.cmpltnadvc.tx.txdtls.TxDtlsTag
import br.com.calnolio.sdk.android.auth.capture.data.parser.elements.AbstractTag
import br.com.calnolio.sdk.android.auth.capture.domain.model.request.ApiCaptureRequest
import org.xmlpull.v1.XmlSerializer

class TxTag(
    private val txIdTag: TxIdTag = TxIdTag(),
    private val rcptTxIdTag: RcptTxIdTag = RcptTxIdTag(),
    private val txDtlsTag: TxDtlsTag = TxDtlsTag()): AbstractTag<ApiCaptureRequest>() {

    companion object {
        private const val TAG = "Tx"
        private const val ORIGINAL_TRANSACTION_TAG = "OrgnlTx"
    }

    override fun serialize(xml: XmlSerializer, data: ApiCaptureRequest?) {
        openAndCloseTag(xml, TAG){
            val transactionInfo = data?.transactionInfo
            // TxIdTag ignores its data, so null is enough; each call makes a fresh timestamp and
            // reference.
            txIdTag.serialize(xml, null)
            openAndCloseTag(xml, ORIGINAL_TRANSACTION_TAG){
                // Gets null when either the request or its transactionInfo is null; the OrgnlTx
                // block is still opened.
                rcptTxIdTag.serialize(xml, transactionInfo?.transactionKey)
            }
            txDtlsTag.serialize(xml, data)
        }
    }
}
