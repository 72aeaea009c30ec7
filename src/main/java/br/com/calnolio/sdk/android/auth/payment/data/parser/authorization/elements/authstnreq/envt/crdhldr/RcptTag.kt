/*
 * Writes the Rcpt element as a wrapper around a single KEK element and forwards the encryption
 * data unchanged; when called from EnvlpdDataTag it receives null unless the content type is
 * ENCRYPTED_DATA.
 */
package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.envt.crdhldr

import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.AbstractTag
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.ApiEncryptionData
import org.xmlpull.v1.XmlSerializer

class RcptTag(
    private val kekTag: KEKTag = KEKTag(),
) : AbstractTag<ApiEncryptionData>() {

    companion object {
        private const val TAG = "Rcpt"
    }

    override fun serialize(xml: XmlSerializer, data: ApiEncryptionData?) {
        xml.openAndCloseTag(
            TAG,
        ) {
            kekTag.serialize(
                xml,
                data,
            )
        }
    }
}
