/*
 * Writes the AccptrAuthstnReq element by wrapping two child serializers: the header child gets
 * only the request's appInfo, and AuthstnReqTag gets the whole request. Both children come from
 * constructor defaults, so they can be swapped out.
 */
package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements

import br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.AuthstnReqTag
import br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.header.HdrTag
import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.AbstractTag
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.ApiRequest
import org.xmlpull.v1.XmlSerializer

internal class AccptrAuthstnReqTag(
    private val hdrTag: HdrTag = HdrTag(),
    private val authstnReqTag: AuthstnReqTag = AuthstnReqTag()
) : AbstractTag<ApiRequest>() {

    override fun serialize(xml: XmlSerializer, data: ApiRequest?) = with(xml) {
        openAndCloseTag(TAG) {
            // The header is written first. A null request passes null to both children, and each
            // one decides whether to write anything.
            hdrTag.serialize(xml, data?.appInfo)
            authstnReqTag.serialize(xml, data)
        }
    }

    companion object {
        private const val TAG = "AccptrAuthstnReq"
    }
}
