/*
 * Models merchants in two shapes: MerchantCommand to write and MerchantQuery to read back with its
 * row id. MerchantApi keys lookups and deletes on the stone code, and sub-merchants can only be
 * saved through it.
 */
package br.com.calnolio.selvetix.datacontainer.api.merchant

/**
 * Stored by constant name and read back with valueOf, so renaming a constant breaks reading rows
 * written before.
 */
enum class TaxIdentificationType { CPF, CNPJ }

data class Address(
    val street: String,
    val number: String,
    val complement: String,
    val neighborhood: String,
    val zipCode: String,
    val city: String,
    val state: String
)

data class CardBrand(val id: Int, val name: String, val type: String)

/**
 * terminalId is stored as the stone code and merchantId as the SAK; description goes to the short
 * name column.
 */
data class MerchantCommand(
    val terminalId: String,
    val merchantId: String,
    val name: String,
    val affiliationKey: String,
    val mcc: String,
    val taxIdentificationType: TaxIdentificationType,
    val taxIdentificationNumber: String,
    val currencyCode: String,
    val email: String,
    val phoneNumber: String,
    val description: String,
    val address: Address,
    val availableBrands: List<CardBrand>,
    val legalName: String
)

/** A stored merchant: its stone code is the terminal id it was activated with and its SAK the merchant id. */
data class MerchantQuery(
    val id: Long,
    val stoneCode: String,
    val sak: String,
    val displayName: String,
    val description: String,
    val affiliationKey: String,
    val mcc: String,
    val taxIdentificationType: TaxIdentificationType,
    val taxIdentificationNumber: String,
    val currencyCode: String,
    val email: String,
    val phoneNumber: String,
    val address: Address,
    val availableBrands: List<CardBrand>,
    val legalName: String
)

data class SubMerchantCommand(
    val stoneCode: String?,
    val taxIdentificationNumber: String,
    val registeredIdentifier: String,
    val categoryCode: String,
    val address: Address
)

interface MerchantApi {
    /** Saves the merchant, replacing the one with the same stone code; returns its row id. */
    fun saveMerchant(merchant: MerchantCommand): Long
    /**
     * Returns null when no row has the stone code; when several rows match, the first one is
     * returned.
     */
    fun getMerchant(stoneCode: String): MerchantQuery?
    fun getMerchants(): List<MerchantQuery>
    fun deleteMerchant(stoneCode: String): Int
    fun deleteMerchants(): Int
    /**
     * The stone code may be null here, unlike a merchant's.
     */
    fun saveSubMerchant(subMerchant: SubMerchantCommand): Long
}
