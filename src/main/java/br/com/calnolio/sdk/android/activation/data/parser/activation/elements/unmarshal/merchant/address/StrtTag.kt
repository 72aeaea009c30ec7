/*
 * BasicTag with element name Strt, matched by AdrTag and stored in Address.street.
 */
package br.com.calnolio.sdk.android.activation.data.parser.activation.elements.unmarshal.merchant.address

import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.BasicTag

class StrtTag : BasicTag() {
    override val tag: String
        get() = "Strt"
}
