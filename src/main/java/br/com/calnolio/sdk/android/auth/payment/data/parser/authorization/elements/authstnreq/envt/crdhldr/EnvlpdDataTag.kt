/*
 * Writes the EnvlpdData element, with a recipient part that carries the key details and an
 * encrypted-content part that carries the encrypted data. Both children are fed from the same
 * filtered value, so encryption data of any other content type reaches them as null.
 */
package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.envt.crdhldr

import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.AbstractTag
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.ApiEncryptionContentTypeEnum
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.ApiEncryptionData
import org.xmlpull.v1.XmlSerializer

class EnvlpdDataTag(
    private val rcptTag: RcptTag = RcptTag(),
    private val ncrptdCnttTag: NcrptdCnttTag = NcrptdCnttTag(),
) : AbstractTag<ApiEncryptionData>() {

    companion object {
        private const val TAG = "EnvlpdData"
    }

    override fun serialize(xml: XmlSerializer, data: ApiEncryptionData?) {
        xml.openAndCloseTag(
            TAG,
        ) {
            // With encryptionContentType ENCRYPTED_DATA the data passes through unchanged. With
            // any other type, or with null data, encryptionData is null and both children receive
            // null.
            val encryptionData = data.getData()
            rcptTag.serialize(
                xml,
                encryptionData,
            )
            ncrptdCnttTag.serialize(
                xml,
                encryptionData?.encryptedData,
            )
        }
    }

    // Keeps the data only when its content type is encrypted data
    private fun ApiEncryptionData?.getData(): ApiEncryptionData? {
        return this.takeIf {
            this?.encryptionContentType == ApiEncryptionContentTypeEnum.ENCRYPTED_DATA
        }
    }
}
