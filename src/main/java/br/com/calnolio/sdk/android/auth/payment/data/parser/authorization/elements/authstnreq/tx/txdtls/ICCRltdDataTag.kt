/*
 * Writes the ICCRltdData element with the card's EMV data, but only when the card was read with
 * the ICC or PICC entry mode. Any other mode writes nothing.
 */
package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.tx.txdtls

import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.AbstractTag
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.ApiRequest
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.card.ApiEntryModeEnum
import org.xmlpull.v1.XmlSerializer

class ICCRltdDataTag : AbstractTag<ApiRequest>() {

    override fun serialize(xml: XmlSerializer, data: ApiRequest?) {
        // A null request or null card makes the subject null, which falls to the else branch, so
        // nothing is written.
        when (data?.card?.entryMode) {
            ApiEntryModeEnum.ICC,
            ApiEntryModeEnum.PICC -> doSerialize(xml, TAG, data?.card?.iccData?.emvData)
            else -> Unit
        }
    }

    companion object {
        private const val TAG = "ICCRltdData"
    }
}
