/*
 * Writes a KEKId element that wraps a DerivtnId child, whose text is the key derivation id passed
 * in by KEKTag; a null input is handed to doSerialize as it is.
 */
package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.envt.crdhldr

import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.AbstractTag
import org.xmlpull.v1.XmlSerializer

class KEKIdTag : AbstractTag<String>() {

    companion object {
        private const val TAG = "KEKId"
        private const val CHILD_TAG = "DerivtnId"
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
