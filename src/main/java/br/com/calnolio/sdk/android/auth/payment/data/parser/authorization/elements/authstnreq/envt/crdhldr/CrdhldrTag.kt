/*
 * Writes the Crdhldr element: the cardholder name from the card first, then the Authntcn element.
 * Authntcn receives the whole request so its children can read both the card's authentication mode
 * and the encryption data.
 */
package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.envt.crdhldr

import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.AbstractTag
import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.NmTag
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.ApiRequest
import org.xmlpull.v1.XmlSerializer

class CrdhldrTag(
    private val nmTag: NmTag = NmTag(),
    private val authntcnTag: AuthntcnTag = AuthntcnTag(),
) : AbstractTag<ApiRequest>() {

    companion object {
        private const val TAG = "Crdhldr"
    }

    override fun serialize(xml: XmlSerializer, data: ApiRequest?) {
        // The element is opened even when data is null, and the null values are passed on to the
        // children.
        xml.openAndCloseTag(
            TAG,
        ) {
            nmTag.serialize(
                xml,
                data?.card?.cardHolderName,
            )
            authntcnTag.serialize(
                xml,
                data,
            )
        }
    }
}
