/*
 * Pairs a tax identification kind with its number; both have defaults, so it can be built without
 * arguments.
 */
package br.com.calnolio.sdk.android.activation.data.parser.activation.response

data class TaxIdentification(
    val type: TaxIdentificationType = TaxIdentificationType.CPF,
    val number: String = ""
)
