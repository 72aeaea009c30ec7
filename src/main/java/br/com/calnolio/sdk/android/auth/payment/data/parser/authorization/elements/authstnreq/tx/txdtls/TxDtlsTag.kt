/*
 * Writes the TxDtls element by passing parts of one request to five child tags in a fixed order:
 * currency, total amount, account type, ICC-related data and recurring transaction. A null request
 * or transaction passes null parts on to the children rather than skipping them.
 */
package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.tx.txdtls

import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.AbstractTag
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.ApiRequest
import org.xmlpull.v1.XmlSerializer

/**
 * A caller can pass in each child tag, and the defaults create new instances.
 */
class TxDtlsTag(
    private val ccyTag: CcyTag = CcyTag(),
    private val ttlAmtTag: TtlAmtTag = TtlAmtTag(),
    private val acctTpTag: AcctTpTag = AcctTpTag(),
    private val iccRltdDataTag: ICCRltdDataTag = ICCRltdDataTag(),
    private val rcrngTxTag: RcrngTxTag = RcrngTxTag()
) : AbstractTag<ApiRequest>() {

    override fun serialize(xml: XmlSerializer, data: ApiRequest?) {
        openAndCloseTag(xml, TAG) {
            val transaction = data?.transaction
            ccyTag.serialize(xml)
            ttlAmtTag.serialize(xml, transaction?.amount)
            acctTpTag.serialize(xml, transaction?.transactionType?.value)
            iccRltdDataTag.serialize(xml, data)
            rcrngTxTag.serialize(xml, transaction?.installment)
        }
    }

    companion object {
        private const val TAG = "TxDtls"
    }
}
