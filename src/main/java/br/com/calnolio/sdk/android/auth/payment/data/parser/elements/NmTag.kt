/*
 * Writes an Nm element through BasicTag, but skips it entirely when the data is null, empty or
 * whitespace only.
 */
package br.com.calnolio.sdk.android.auth.payment.data.parser.elements

import org.xmlpull.v1.XmlSerializer

class NmTag : BasicTag() {

    override val tag = "Nm"

    override fun serialize(xml: XmlSerializer, data: String?) {
        if (!data.isNullOrBlank()) {
            super.serialize(xml, data)
        }
    }
}
