/*
 * Writes a nullable string as the CtryCd element via doSerialize and makes no call for null.
 * SpnsrdMrchntTag passes it the merchant's countryCode.
 */
package br.com.calnolio.sdk.android.auth.payment.data.parser.authorization.elements.authstnreq.cntxt.salecntxt.spnsrdmrchnt

import br.com.calnolio.sdk.android.auth.payment.data.parser.elements.AbstractTag
import org.xmlpull.v1.XmlSerializer

class CtryCdTag: AbstractTag<String>() {

    override fun serialize(xml: XmlSerializer, data: String?) {
        data?.let { doSerialize(xml, TAG, it) }
    }

    companion object {

        private const val TAG: String = "CtryCd"
    }
}
