/*
 * Writes the card security code as a CardSctyCd element wrapping CSCVal, and only for the MAG and
 * PICC_MAG entry modes.
 */
package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.envt.card

import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.AbstractTag
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.card.ApiCard
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.card.ApiEntryModeEnum
import org.xmlpull.v1.XmlSerializer

internal class CardSctyCdTag : AbstractTag<ApiCard>() {

    override fun serialize(xml: XmlSerializer, data: ApiCard?) {
        // A null card gives a null entry mode, so it falls to the empty branch, as do ICC, PICC
        // and every other mode.
        when (data?.entryMode) {
            ApiEntryModeEnum.MAG, ApiEntryModeEnum.PICC_MAG -> serializeIfIsNotNull(xml, data)
            else -> {}
        }
    }

    private fun serializeIfIsNotNull(xml: XmlSerializer, data: ApiCard) {
        // The whole element is left out when the stripe data or its code is null or blank, so
        // CardSctyCd is never written empty.
        data.magStripeData?.securityCode?.takeIf { it.isNotBlank() }?.let {
            xml.openAndCloseTag(TAG) {
                doSerialize(xml, CHILD_TAG, it)
            }
        }
    }

    companion object {
        private const val TAG = "CardSctyCd"
        private const val CHILD_TAG = "CSCVal"
    }
}
