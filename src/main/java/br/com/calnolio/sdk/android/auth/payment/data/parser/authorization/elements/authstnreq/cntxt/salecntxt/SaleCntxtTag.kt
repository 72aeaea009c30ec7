/*
 * Writes the SaleCntxt element for an ApiRequest, with the SpnsrdMrchnt child as its only possible
 * content.
 */
package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.cntxt.salecntxt

import br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.cntxt.salecntxt.spnsrdmrchnt.SpnsrdMrchntTag
import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.AbstractTag
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.ApiRequest
import org.xmlpull.v1.XmlSerializer

class SaleCntxtTag(
    private val spnsrdMrchntTag: SpnsrdMrchntTag = SpnsrdMrchntTag(),
) : AbstractTag<ApiRequest>() {

    override fun serialize(xml: XmlSerializer, data: ApiRequest?) {
        openAndCloseTag(xml, TAG) {
            data?.let {
                // SpnsrdMrchntTag is invoked only when sponsoredMerchantInfo exists. Otherwise,
                // including when data is null, only the outer SaleCntxt openAndCloseTag call runs,
                // with an empty block.
                if (it.sponsoredMerchantInfo != null) {
                    spnsrdMrchntTag.serialize(xml, data)
                }
            }
        }
    }

    companion object {

        private const val TAG: String = "SaleCntxt"
    }
}
