/*
 * Converts the activation's Merchant model into the MerchantCommand expected by the data container
 * API, filling fields the source does not carry with fixed defaults.
 */
package br.com.calnolio.sdk.android.activation.data.repository.merchant

import br.com.calnolio.selvetix.datacontainer.api.merchant.CardBrand
import br.com.calnolio.selvetix.datacontainer.api.merchant.MerchantCommand
import br.com.calnolio.selvetix.datacontainer.api.merchant.TaxIdentificationType
import br.com.calnolio.sdk.android.activation.domain.model.api.response.Address
import br.com.calnolio.sdk.android.activation.domain.model.api.response.Merchant
import br.com.calnolio.sdk.android.activation.domain.model.api.response.TaxIdentification

const val CURRENCY_CODE_DEFAULT = 986
const val NO_VALUE_TEXT = ""
const val NO_VALUE_INT = 0

/**
 * A null addressInfo gives an address whose seven fields are all empty strings, and a null contact
 * gives an empty email. phoneNumber is always empty, description repeats name, and currencyCode is
 * always "986", the default constant turned into text.
 */
fun Merchant.toMerchantCommand(): MerchantCommand {

    val taxIdentification: TaxIdentification = this.taxIdentification
    val addressInfo: Address? = this.addressInfo

    return MerchantCommand(
        terminalId = terminalId,
        merchantId = merchantId,
        name = name,
        affiliationKey = affiliationKey,
        mcc = mcc,
        taxIdentificationType = taxIdentification.type.toTaxIdentificationDataContainerType(),
        taxIdentificationNumber = taxIdentification.number,
        currencyCode = CURRENCY_CODE_DEFAULT.toString(),
        email = contact?.email.orEmpty(),
        phoneNumber = NO_VALUE_TEXT,
        description = name,
        address = br.com.calnolio.selvetix.datacontainer.api.merchant.Address(
            street = addressInfo?.street.orEmpty(),
            number = addressInfo?.number.orEmpty(),
            complement = addressInfo?.complement.orEmpty(),
            neighborhood = addressInfo?.neighborhood.orEmpty(),
            zipCode = addressInfo?.zipCode.orEmpty(),
            city = addressInfo?.city.orEmpty(),
            state = addressInfo?.state.orEmpty()
        ),
        availableBrands = convertCardBrand(availableBrands),
        legalName = legalName
    )
}

/**
 * Maps each brand one to one and keeps their order: description becomes name, and type is stored
 * as its toString text. An empty list gives an empty list.
 */
fun convertCardBrand(brands: List<br.com.calnolio.sdk.android.activation.domain.model.api.response.CardBrand>) =
    brands.map {
        CardBrand(
            id = it.id,
            name = it.description,
            type = it.type.toString(),
        )
    }

/**
 * The when has no else branch, so it covers every constant of the source type; adding a constant
 * there stops this from compiling until it is mapped here.
 */
private fun br.com.calnolio.sdk.android.activation.domain.model.api.response.TaxIdentificationType.toTaxIdentificationDataContainerType() = when (this) {
    br.com.calnolio.sdk.android.activation.domain.model.api.response.TaxIdentificationType.CPF -> TaxIdentificationType.CPF
    br.com.calnolio.sdk.android.activation.domain.model.api.response.TaxIdentificationType.CNPJ -> TaxIdentificationType.CNPJ
}
