/*
 * Builds the AuthstnReq element by calling three child serializers. Each child gets the full
 * ApiRequest and picks out the fields it needs.
 */
package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq

import br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.cntxt.CntxtTag
import br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.envt.EnvtTag
import br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.tx.TxTag
import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.AbstractTag
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.ApiRequest
import org.xmlpull.v1.XmlSerializer

internal class AuthstnReqTag(
    private val envtTag: EnvtTag = EnvtTag(),
    private val cntxtTag: CntxtTag = CntxtTag(),
    private val txTag: TxTag = TxTag()
) : AbstractTag<ApiRequest>() {

    override fun serialize(xml: XmlSerializer, data: ApiRequest?) = with(xml) {
        // The children write in the order Envt, Cntxt, Tx, and the output follows that order, so
        // reorder these calls only if the required element order changes. A null request is still
        // passed to every child.
        openAndCloseTag(TAG) {
            envtTag.serialize(xml, data)
            cntxtTag.serialize(xml, data)
            txTag.serialize(xml, data)
        }
    }

    companion object {
        private const val TAG = "AuthstnReq"
    }
}
