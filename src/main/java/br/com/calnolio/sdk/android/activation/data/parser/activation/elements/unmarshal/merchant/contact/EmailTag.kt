/*
 * BasicTag with element name Email, matched by CntctTag and stored in Contact.email.
 */
package br.com.calnolio.sdk.android.activation.data.parser.activation.elements.unmarshal.merchant.contact

import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.BasicTag

class EmailTag : BasicTag() {
    override val tag: String
        get() = "Email"
}
