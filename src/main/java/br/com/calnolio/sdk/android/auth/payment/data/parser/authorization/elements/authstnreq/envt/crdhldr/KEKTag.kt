/*
 * Writes the KEK element from the encryption data: the key derivation id goes into KEKId, then the
 * encrypted key goes into the NcrptdKey child, in that order.
 */
package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.envt.crdhldr

import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.AbstractTag
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.ApiEncryptionData
import org.xmlpull.v1.XmlSerializer

class KEKTag(
    private val kekIdTag: KEKIdTag = KEKIdTag(),
    private val ncrptdKey: NcrptdKeyTag = NcrptdKeyTag(),
) : AbstractTag<ApiEncryptionData>() {

    companion object {
        private const val TAG = "KEK"
    }

    override fun serialize(xml: XmlSerializer, data: ApiEncryptionData?) {
        // When data is null, both children still run and receive null values.
        xml.openAndCloseTag(
            TAG,
        ) {
            kekIdTag.serialize(
                xml,
                data?.keyDerivationId,
            )
            ncrptdKey.serialize(
                xml,
                data?.encryptedKey,
            )
        }
    }
}
