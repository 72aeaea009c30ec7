/*
 * Wraps the card data of an ApiRequest in a Card element. Card is written even when the request or
 * its card is null, and PlainCardDataTag decides what a missing card produces.
 */
package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.envt.card

import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.AbstractTag
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.ApiRequest
import org.xmlpull.v1.XmlSerializer

internal class CardTag(
    private val plainCardDataTag: PlainCardDataTag = PlainCardDataTag()
) : AbstractTag<ApiRequest>() {

    override fun serialize(xml: XmlSerializer, data: ApiRequest?) {
        xml.openAndCloseTag(TAG) {
            plainCardDataTag.serialize(xml, data?.card)
        }
    }

    companion object {
        private const val TAG = "Card"
    }
}
