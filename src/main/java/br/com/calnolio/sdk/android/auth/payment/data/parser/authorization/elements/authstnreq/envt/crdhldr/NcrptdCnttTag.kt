/*
 * Writes an NcrptdCntt element that wraps an NcrptdData child holding the encrypted data string;
 * EnvlpdDataTag passes null here unless the content type is ENCRYPTED_DATA.
 */
package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.envt.crdhldr

import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.AbstractTag
import org.xmlpull.v1.XmlSerializer

class NcrptdCnttTag : AbstractTag<String>() {

    companion object {
        private const val TAG = "NcrptdCntt"
        private const val CHILD_TAG = "NcrptdData"
    }

    override fun serialize(xml: XmlSerializer, data: String?) {
        xml.openAndCloseTag(
            TAG,
        ) {
            doSerialize(
                xml,
                CHILD_TAG,
                data,
            )
        }
    }
}
