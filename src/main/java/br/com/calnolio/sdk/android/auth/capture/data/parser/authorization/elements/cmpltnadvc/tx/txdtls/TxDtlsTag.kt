/*
 * Writes the TxDtls part of a capture request from its transactionInfo: currency first, then total
 * amount, then ICC related data only when it exists.
 */
package br.com.calnolio.sdk.android.auth.capture.data.parser.authorization.elements.cmpltnadvc.tx.txdtls

import br.com.calnolio.sdk.android.auth.capture.data.parser.elements.AbstractTag
import br.com.calnolio.sdk.android.auth.capture.domain.model.request.ApiCaptureRequest
import org.xmlpull.v1.XmlSerializer

class TxDtlsTag(
    private val ccyTag: CcyTag = CcyTag(),
    private val ttlAmtTag: TtlAmtTag = TtlAmtTag(),
    private val iccRltdDataTag: ICCRltdDataTag = ICCRltdDataTag()): AbstractTag<ApiCaptureRequest>() {


    companion object {
        private const val TAG = "TxDtls"
    }

    override fun serialize(xml: XmlSerializer, data: ApiCaptureRequest?) {
        openAndCloseTag(xml, TAG){
            val transactionInfo = data?.transactionInfo
            ccyTag.serialize(xml, transactionInfo?.currency)
            ttlAmtTag.serialize(xml, transactionInfo?.amount)
            // Unlike currency and amount, which are passed on even when null, this child is
            // skipped entirely when transactionInfo or iccRelatedDataCapture is null.
            transactionInfo?.iccRelatedDataCapture?.let {
                iccRltdDataTag.serialize(xml, it)
            }
        }
    }
}
