/*
 * Writes the NcrptdPINBlck element: first a content-type child that takes no request data, then
 * the enveloped data built from the encryption data. The encryption data is forwarded unfiltered,
 * and EnvlpdDataTag applies the content-type check itself.
 */
package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.envt.crdhldr

import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.AbstractTag
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.ApiEncryptionData
import org.xmlpull.v1.XmlSerializer

class NcrptdPINBlckTag(
    private val cnttTpTag: CnttTpTag = CnttTpTag(),
    private val envlpdDataTag: EnvlpdDataTag = EnvlpdDataTag(),
) : AbstractTag<ApiEncryptionData>() {

    companion object {
        private const val TAG = "NcrptdPINBlck"
    }

    override fun serialize(xml: XmlSerializer, data: ApiEncryptionData?) {
        xml.openAndCloseTag(
            TAG,
        ) {
            cnttTpTag.serialize(
                xml,
            )
            envlpdDataTag.serialize(
                xml,
                data,
            )
        }
    }
}
