package br.com.calnolio.sdk.android.activation.data.repository.activation

import br.com.calnolio.sdk.android.activation.data.parser.activation.response.CardBrand
import br.com.calnolio.sdk.android.activation.data.parser.activation.response.TaxIdentificationType
import br.com.calnolio.sdk.android.activation.domain.model.api.response.Address
import br.com.calnolio.sdk.android.activation.domain.model.api.response.Contact
import br.com.calnolio.sdk.android.activation.domain.model.api.response.Merchant
import br.com.calnolio.sdk.android.activation.domain.model.api.response.Result
import br.com.calnolio.sdk.android.activation.domain.model.api.response.TaxIdentification

internal fun br.com.calnolio.sdk.android.activation.data.parser.activation.response.Result.toDomainResult(): Result =
        when (this) {
            is br.com.calnolio.sdk.android.activation.data.parser.activation.response.Result.Success -> Result.Success(merchant.toDomainMerchant())
            is br.com.calnolio.sdk.android.activation.data.parser.activation.response.Result.Error -> Result.Error(reason, additionalInfo)
        }

private fun br.com.calnolio.sdk.android.activation.data.parser.activation.response.Merchant.toDomainMerchant(): Merchant {
    val identification =
        taxIdentification.toDomainTaxIdentification()

    val address =
        addressInfo.toDomainAddress()

    // Each brand maps one to one and keeps its order, so an empty list gives an empty list.
    val cards = availableBrands
        .map { it.toDomainCardBrand() }

    val contactInfo =
        contact.toDomainContact()

    // The arguments are positional and must match the parameter order of the domain Merchant
    // constructor.
    return Merchant(merchantId, terminalId, affiliationKey, name, identification, address, cards, mcc, contactInfo)
}

private fun br.com.calnolio.sdk.android.activation.data.parser.activation.response.TaxIdentification.toDomainTaxIdentification(): TaxIdentification {
    // This when is used as an expression, so it must cover every constant of the parser's
    // TaxIdentificationType. A new constant in that enum will stop compilation here until it is
    // mapped.
    val type = when (this.type) {
        TaxIdentificationType.CPF -> br.com.calnolio.sdk.android.activation.domain.model.api.response.TaxIdentificationType.CPF
        TaxIdentificationType.CNPJ -> br.com.calnolio.sdk.android.activation.domain.model.api.response.TaxIdentificationType.CNPJ
    }

    return TaxIdentification(type, number)
}

private fun br.com.calnolio.sdk.android.activation.data.parser.activation.response.Contact?.toDomainContact(): Contact? {
    if (this == null) return null
    return Contact(email, name)
}

private fun br.com.calnolio.sdk.android.activation.data.parser.activation.response.Address?.toDomainAddress(): Address? {
    if (this == null) return null
    return Address(state, city, neighborhood, street, number, complement, zipCode)
}

private fun CardBrand.toDomainCardBrand(): br.com.calnolio.sdk.android.activation.domain.model.api.response.CardBrand {
    return br.com.calnolio.sdk.android.activation.domain.model.api.response.CardBrand(id, description, type)
}
