/*
 * Writes CardSeqNb from the card's sequence number, and only for the ICC and PICC entry modes.
 */
package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.envt.card

import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.AbstractTag
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.card.ApiCard
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.card.ApiEntryModeEnum
import org.xmlpull.v1.XmlSerializer

internal class CardSeqNbTag : AbstractTag<ApiCard>() {

    override fun serialize(xml: XmlSerializer, data: ApiCard?) {
        when (data?.entryMode) {
            ApiEntryModeEnum.ICC, ApiEntryModeEnum.PICC -> {
                // data is non-null here because a matched entry mode needs a card. sequenceNumber
                // is a non-null String, so only blank values are filtered out.
                val cardSeqNb = data.sequenceNumber

                if (cardSeqNb.isNotBlank()) {
                    doSerialize(xml, TAG, cardSeqNb)
                }
            }
            else -> {}
        }
    }

    companion object {
        private const val TAG = "CardSeqNb"
    }
}
