/*
 * Maps merchant data between the data-container query and command types and the SDK UserModel, and
 * classifies tax document numbers by their digit count. Reading a MerchantQuery fills a new
 * UserModel and also sets the device fields on its userPhone. Writing a MerchantCommand takes
 * fields from a UserModel and fills the fields the model lacks with empty values.
 */
package stone.utils.datacontainermapper

import android.os.Build

import br.com.calnolio.selvetix.datacontainer.api.merchant.MerchantCommand
import br.com.calnolio.selvetix.datacontainer.api.merchant.MerchantQuery
import br.com.calnolio.selvetix.datacontainer.api.merchant.TaxIdentificationType

import stone.user.UserModel

fun MerchantQuery.toSdkUserModel(): UserModel =
    UserModel().apply {
        merchantName = displayName
        saleAffiliationKey = sak
        // Inside apply the bare name would resolve to the UserModel's own property, so the
        // receiver label selects the query's value instead.
        affiliationKey = this@toSdkUserModel.affiliationKey
        merchantPassword = "1234"
        merchantDocumentNumber = taxIdentificationNumber
        stoneCode = this@toSdkUserModel.stoneCode
        currencyCode = this@toSdkUserModel.currencyCode
        merchantAddress = this@toSdkUserModel.address.toSdkAddress()
        userPhone.apply {
            merchantAndroidVersion = Build.VERSION.RELEASE
            merchantPhoneFactory = Build.MANUFACTURER
            merchantPhoneModel = Build.MODEL
        }
    }

fun UserModel.toMerchantCommand(): MerchantCommand = MerchantCommand(
    terminalId = stoneCode,
    merchantId = saleAffiliationKey,
    name = merchantName,
    affiliationKey = affiliationKey ?: "",
    taxIdentificationType = merchantDocumentNumber.toTaxIdentificationType(),
    taxIdentificationNumber = merchantDocumentNumber,
    address = merchantAddress.toDataContainerAddress(),
    description = "",
    currencyCode = currencyCode ?: UserModel.CURRENCY_CODE_DEFAULT,
    mcc = "",
    phoneNumber = "",
    email = "",
    legalName = "",
    availableBrands = emptyList()
)

/**
 * Strips every non-digit, so "123.456.789-09" becomes "12345678909", which has eleven digits and
 * is classified as CPF below.
 */
fun String.removeNotNumbers(): String = replace("\\D".toRegex(), "")

// Eleven digits is a CPF (individual); anything else is treated as a CNPJ (company)
fun String.toTaxIdentificationType(): TaxIdentificationType =
    if (removeNotNumbers().length == 11) TaxIdentificationType.CPF else TaxIdentificationType.CNPJ
