/*
 * Serializes the Authntcn element of the cardholder section. It writes an authentication-method
 * child built from the card's authentication mode value, then the online-PIN child, which decides
 * for itself whether to write anything.
 */
package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.envt.crdhldr

import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.AbstractTag
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.ApiRequest
import org.xmlpull.v1.XmlSerializer

class AuthntcnTag(
    private val authntcnMtdTag: AuthntcnMtdTag = AuthntcnMtdTag(),
    private val crdhldrOnLinePINTag: CrdhldrOnLinePINTag = CrdhldrOnLinePINTag(),
) : AbstractTag<ApiRequest>() {

    companion object {
        private const val TAG = "Authntcn"
    }

    override fun serialize(xml: XmlSerializer, data: ApiRequest?) {
        xml.openAndCloseTag(
            TAG,
        ) {
            // The safe-call chain hands the method tag null when the data, the card or the mode is
            // absent.
            authntcnMtdTag.serialize(
                xml,
                data?.card?.authenticationMode?.value,
            )
            crdhldrOnLinePINTag.serialize(
                xml,
                data,
            )
        }
    }
}
