/*
 * Writes the CrdhldrOnLinePIN element, which holds the PIN format and the encrypted PIN block
 * built from the request's encryption data, but only for cards in online PIN mode.
 */
package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.envt.crdhldr

import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.AbstractTag
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.ApiRequest
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.card.ApiAuthenticationModeEnum
import org.xmlpull.v1.XmlSerializer

class CrdhldrOnLinePINTag(
    private val pinFrmtTag: PINFrmtTag = PINFrmtTag(),
    private val ncrptdPINBlckTag: NcrptdPINBlckTag = NcrptdPINBlckTag(),
) : AbstractTag<ApiRequest>() {

    companion object {
        private const val TAG = "CrdhldrOnLinePIN"
    }

    override fun serialize(xml: XmlSerializer, data: ApiRequest?) {
        // A null request or a null card writes no element at all, not even an empty one.
        val card = data?.card ?: return

        // The tag is only written for online PIN authentication
        if (card.authenticationMode != ApiAuthenticationModeEnum.ONLINE_PIN) {
            return
        }

        xml.openAndCloseTag(
            TAG,
        ) {
            // The format is written before the encrypted block, because the order of these calls
            // sets the order of the child elements in the output.
            pinFrmtTag.serialize(
                xml,
            )
            ncrptdPINBlckTag.serialize(
                xml,
                data.encryptionData,
            )
        }
    }
}
