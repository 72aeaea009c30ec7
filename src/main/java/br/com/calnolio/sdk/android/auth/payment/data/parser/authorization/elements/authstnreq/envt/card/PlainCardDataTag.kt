/*
 * Writes PlainCardData from an ApiCard. The PAN and the expiry date are passed as strings, and the
 * whole card goes to the three tags that depend on the entry mode.
 */
package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.envt.card

import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.AbstractTag
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.card.ApiCard
import org.xmlpull.v1.XmlSerializer

internal class PlainCardDataTag(
    private val panTag: PanTag = PanTag(),
    private val xpryDtTag: XpryDtTag = XpryDtTag(),
    private val cardSctyCdTag: CardSctyCdTag = CardSctyCdTag(),
    private val cardSeqNbTag: CardSeqNbTag = CardSeqNbTag(),
    private val trckDataTag: TrckDataTag = TrckDataTag(),
) : AbstractTag<ApiCard>() {

    override fun serialize(xml: XmlSerializer, data: ApiCard?) {
        xml.openAndCloseTag(TAG) {
            panTag.serialize(xml, data?.pan)
            xpryDtTag.serialize(xml, data?.expiryDate)
            // CardSctyCd is written only for MAG and PICC_MAG, and CardSeqNb only for ICC and
            // PICC, so a card never gets both.
            cardSctyCdTag.serialize(xml, data)
            cardSeqNbTag.serialize(xml, data)
            trckDataTag.serialize(xml, data)
        }
    }

    companion object {
        private const val TAG = "PlainCardData"
    }
}
