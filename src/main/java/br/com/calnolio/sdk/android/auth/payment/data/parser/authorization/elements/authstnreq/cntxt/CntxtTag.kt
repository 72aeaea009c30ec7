/*
 * Writes the Cntxt element, whose content comes from PmtCntxtTag followed by SaleCntxtTag. Each of
 * them receives the whole ApiRequest.
 */
package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.cntxt

import br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.cntxt.salecntxt.SaleCntxtTag
import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.AbstractTag
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.ApiRequest
import org.xmlpull.v1.XmlSerializer

internal class CntxtTag(
    private val pmtCntxtTag: PmtCntxtTag = PmtCntxtTag(),
    private val saleCntxtTag: SaleCntxtTag = SaleCntxtTag()
) : AbstractTag<ApiRequest>() {

    override fun serialize(xml: XmlSerializer, data: ApiRequest?) = with(xml) {
        // The payment context is written before the sale context. Both children run even when data
        // is null, so null handling is left to them.
        openAndCloseTag(TAG) {
            pmtCntxtTag.serialize(xml, data)
            saleCntxtTag.serialize(xml, data)
        }
    }

    companion object {
        private const val TAG = "Cntxt"
    }
}
