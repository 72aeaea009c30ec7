/*
 * Mutable parsed merchant data: mcc defaults to "0", the other strings to empty, and address and
 * contact to null until set.
 */
package br.com.calnolio.sdk.android.activation.data.parser.activation.response

data class Merchant(
    var merchantId: String = "",
    var terminalId: String = "",
    var affiliationKey: String = "",
    var name: String = "",
    var mcc: String = "0",
    var taxIdentification: TaxIdentification = TaxIdentification(),
    var addressInfo: Address? = null,
    var availableBrands: List<CardBrand> = listOf(),
    var contact: Contact? = null
)
