/*
 * Describes an installment plan as an installment type and a count; nameValue gives the lowercase
 * string for each type.
 */
package br.com.calnolio.sdk.android.invoice.domain.model

data class Installment(
    val installmentType: InstallmentType,
    val installmentNumber: Int,
) {
    enum class InstallmentType(val nameValue: String) {
        NONE("none"),
        MERCHANT("merchant"),
        ISSUER("issuer"),
    }
}
