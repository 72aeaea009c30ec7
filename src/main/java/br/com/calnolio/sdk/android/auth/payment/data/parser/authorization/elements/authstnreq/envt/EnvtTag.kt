/*
 * Writes the Envt part of an authorization request from an ApiRequest by handing it to four child
 * tags. The merchant tag gets only the merchant info, and the other three get the whole request.
 * The children run in a fixed sequence, so their elements are written in that order.
 */
package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.envt

import br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.envt.card.CardTag
import br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.envt.crdhldr.CrdhldrTag
import br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.envt.poi.POITag
import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.AbstractTag
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.ApiRequest
import org.xmlpull.v1.XmlSerializer

internal class EnvtTag(
    private val mrchntTag: MrchntTag = MrchntTag(),
    private val poiTag: POITag = POITag(),
    private val cardTag: CardTag = CardTag(),
    private val crdhldrTag: CrdhldrTag = CrdhldrTag()
) : AbstractTag<ApiRequest>() {

    override fun serialize(xml: XmlSerializer, data: ApiRequest?) {
        // When the request is null, the block still runs and each child receives null, so each
        // child decides what to write in that case.
        xml.openAndCloseTag(TAG) {
            mrchntTag.serialize(xml, data?.merchantInfo)
            poiTag.serialize(xml, data)
            cardTag.serialize(xml, data)
            crdhldrTag.serialize(xml, data)
        }
    }

    companion object {
        private const val TAG = "Envt"
    }
}
