/*
 * BasicTag with element name Nghbhd, matched by AdrTag and stored in Address.neighborhood.
 */
package br.com.calnolio.sdk.android.activation.data.parser.activation.elements.unmarshal.merchant.address

import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.BasicTag

class NghbhdTag : BasicTag() {
    override val tag: String
        get() = "Nghbhd"
}
