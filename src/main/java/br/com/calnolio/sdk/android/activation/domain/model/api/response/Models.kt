/*
 * The activation outcome handed to callers, as immutable values. Success carries the activated
 * merchant, and Error carries the rejection reason and additional info as strings.
 */
package br.com.calnolio.sdk.android.activation.domain.model.api.response

sealed class Result {
    data class Success(val merchant: Merchant) : Result()
    data class Error(val reason: String, val additionalInfo: String) : Result()
}

/**
 * The merchant's addressInfo and contact are nullable, so a Success may lack either one, while
 * every other field is required.
 */
data class Merchant(
    val merchantId: String,
    val terminalId: String,
    val affiliationKey: String,
    val name: String,
    val taxIdentification: TaxIdentification,
    val addressInfo: Address?,
    val availableBrands: List<CardBrand>,
    val mcc: String,
    val contact: Contact?
) {
    /**
     * Returns name itself, so legalName and name can never differ.
     */
    val legalName: String
        get() = name
}

data class TaxIdentification(val type: TaxIdentificationType, val number: String)

/**
 * The two kinds of tax identification that TaxIdentification.number can hold.
 */
enum class TaxIdentificationType { CPF, CNPJ }

data class Address(
    val state: String,
    val city: String,
    val neighborhood: String,
    val street: String,
    val number: String,
    val complement: String,
    val zipCode: String
)

data class Contact(val email: String, val name: String)

data class CardBrand(val id: Int, val description: String, val type: Int)
