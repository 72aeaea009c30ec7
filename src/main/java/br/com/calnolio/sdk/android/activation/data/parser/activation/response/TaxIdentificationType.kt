/*
 * Lists the two kinds of tax identification that TaxIdentification can carry.
 */
package br.com.calnolio.sdk.android.activation.data.parser.activation.response

enum class TaxIdentificationType {
    CPF,
    CNPJ
}
