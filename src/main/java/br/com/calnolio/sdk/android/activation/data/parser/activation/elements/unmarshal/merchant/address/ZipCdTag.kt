/*
 * BasicTag with element name ZipCd, matched by AdrTag and stored in Address.zipCode.
 */
package br.com.calnolio.sdk.android.activation.data.parser.activation.elements.unmarshal.merchant.address

import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.BasicTag

class ZipCdTag : BasicTag() {
    override val tag: String
        get() = "ZipCd"
}
