/*
 * Writes the PmtCntxt element from the card and transaction fields of an ApiRequest. Each child
 * gets the single value it needs instead of the whole request.
 */
package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.cntxt

import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.AbstractTag
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.ApiRequest
import org.xmlpull.v1.XmlSerializer

internal class PmtCntxtTag(
    private val cardDataNtryMdTag: CardDataNtryMdTag = CardDataNtryMdTag(),
    private val fllbckIndTag: FllbckIndTag = FllbckIndTag(),
    private val txChanlTag: TxChanlTag = TxChanlTag()
) : AbstractTag<ApiRequest>() {

    override fun serialize(xml: XmlSerializer, data: ApiRequest?) = with(xml) {
        openAndCloseTag(TAG) {
            // The ?. chain yields null if the request, card or entry mode is missing, and
            // CardDataNtryMdTag decides what to write in that case.
            cardDataNtryMdTag.serialize(xml, data?.card?.entryMode?.value)
            fllbckIndTag.serialize(xml, data?.transaction?.isFallbackEnabled)
            // Unlike the calls above, TxChanlTag is skipped when the channel is null, so it only
            // receives non-null values.
            data?.transaction?.transactionChannel?.let { txChanlTag.serialize(xml, it) }
        }
    }

    companion object {
        private const val TAG = "PmtCntxt"
    }
}
