/*
 * Implements MerchantApi over the shared ContentProviderResolver at merchant/ and sub_merchant/,
 * keying each merchant read, update and delete on merchant_stone_code with a bound argument.
 * Saving a merchant takes two calls: an update and then, if nothing matched, an insert. The two
 * top-level functions translate between a merchant's fields and its columns, one in each
 * direction.
 */
package br.com.calnolio.selvetix.datacontainer.api.merchant.resolver

import android.content.ContentValues
import android.database.Cursor
import br.com.calnolio.selvetix.datacontainer.api.filter.Filter
import br.com.calnolio.selvetix.datacontainer.api.merchant.Address
import br.com.calnolio.selvetix.datacontainer.api.merchant.MerchantApi
import br.com.calnolio.selvetix.datacontainer.api.merchant.MerchantCommand
import br.com.calnolio.selvetix.datacontainer.api.merchant.MerchantQuery
import br.com.calnolio.selvetix.datacontainer.api.merchant.SubMerchantCommand
import br.com.calnolio.selvetix.datacontainer.api.merchant.TaxIdentificationType
import br.com.calnolio.selvetix.datacontainer.api.resolver.ContentProviderResolver
import br.com.calnolio.selvetix.datacontainer.api.resolver.toMap
import com.google.gson.Gson

class MerchantDataResolver(private val contentProviderResolver: ContentProviderResolver) : MerchantApi {
    /**
     * For example, a terminalId already stored updates that row and returns its id from a fresh
     * read; a new terminalId returns the insert's result.
     */
    override fun saveMerchant(merchant: MerchantCommand): Long {
        val updated = contentProviderResolver.update(
            MERCHANT_PATH, merchantCommandMapper(merchant).toMap(), "merchant_stone_code = ?", arrayOf(merchant.terminalId)
        )
        // The !! assumes the updated row can be read back by the same stone code; a null there
        // throws NullPointerException.
        return if (updated > 0) getMerchant(merchant.terminalId)!!.id
        else contentProviderResolver.insert(MERCHANT_PATH, merchant, merchantCommandMapper)
    }

    override fun getMerchant(stoneCode: String): MerchantQuery? = contentProviderResolver.query(
        MERCHANT_PATH, Filter(selection = "merchant_stone_code = ?", selectionArgs = arrayOf(stoneCode)), merchantQueryMapper
    ).firstOrNull()

    /**
     * Passes no Filter, unlike getMerchant, so no stone-code selection is applied.
     */
    override fun getMerchants(): List<MerchantQuery> = contentProviderResolver.query(MERCHANT_PATH, null, merchantQueryMapper)

    override fun deleteMerchant(stoneCode: String): Int =
        contentProviderResolver.delete(MERCHANT_PATH, Filter(selection = "merchant_stone_code = ?", selectionArgs = arrayOf(stoneCode)))

    /**
     * Filter() has every field null, so no selection is sent to the delete.
     */
    override fun deleteMerchants(): Int = contentProviderResolver.delete(MERCHANT_PATH, Filter())

    /**
     * Of the address, only the complement, city and zip code are written; street, number,
     * neighborhood and state are dropped.
     */
    override fun saveSubMerchant(subMerchant: SubMerchantCommand): Long =
        contentProviderResolver.insert(SUB_MERCHANT_PATH, subMerchant) { m ->
            ContentValues().apply {
                put("sub_merchant_stone_code", m.stoneCode)
                put("sub_merchant_tax_identification_number", m.taxIdentificationNumber)
                put("sub_merchant_registered_identifier", m.registeredIdentifier)
                // The category code is stored in the mcc column.
                put("sub_merchant_mcc", m.categoryCode)
                put("sub_merchant_complement", m.address.complement)
                put("sub_merchant_city", m.address.city)
                put("sub_merchant_zip_code", m.address.zipCode)
            }
        }

    companion object {
        private const val MERCHANT_PATH = "merchant/"
        private const val SUB_MERCHANT_PATH = "sub_merchant/"
    }
}

/**
 * Returns a new mapping lambda on each call rather than mapping directly, so it fits wherever a
 * (MerchantCommand) -> ContentValues is expected.
 */
internal fun merchantCommandToContentValues(): (MerchantCommand) -> ContentValues = { m ->
    ContentValues().apply {
        put("merchant_stone_code", m.terminalId)
        put("merchant_sak", m.merchantId)
        put("merchant_display_name", m.name)
        // merchantCursorToQuery reads this short name column back into description.
        put("merchant_short_name", m.description)
        put("merchant_affiliation_key", m.affiliationKey)
        put("merchant_mcc", m.mcc)
        // Stored by enum name; merchantCursorToQuery restores it with valueOf.
        put("merchant_tax_identification_type", m.taxIdentificationType.name)
        put("merchant_tax_identification_number", m.taxIdentificationNumber)
        put("merchant_currency_code", m.currencyCode)
        put("merchant_email", m.email)
        put("merchant_phone_number", m.phoneNumber)
        put("merchant_street", m.address.street)
        put("merchant_number", m.address.number)
        put("merchant_complement", m.address.complement)
        put("merchant_neighborhood", m.address.neighborhood)
        put("merchant_zip_code", m.address.zipCode)
        put("merchant_city", m.address.city)
        put("merchant_state", m.address.state)
        // The brand list is stored as one JSON text column, written by Gson.
        put("merchant_available_brands", Gson().toJson(m.availableBrands))
        put("merchant_legal_name", m.legalName)
    }
}

/**
 * Maps the cursor's current row, which the caller positions. s() turns a null text read into an
 * empty string, and getColumnIndexOrThrow throws IllegalArgumentException for a missing column. An
 * empty or unknown tax identification type makes valueOf throw IllegalArgumentException too.
 */
internal fun merchantCursorToQuery(): (Cursor) -> MerchantQuery = { c ->
    fun s(column: String) = c.getString(c.getColumnIndexOrThrow(column)) ?: ""
    MerchantQuery(
        id = c.getLong(c.getColumnIndexOrThrow("merchant_id")),
        stoneCode = s("merchant_stone_code"),
        sak = s("merchant_sak"),
        displayName = s("merchant_display_name"),
        description = s("merchant_short_name"),
        affiliationKey = s("merchant_affiliation_key"),
        mcc = s("merchant_mcc"),
        taxIdentificationType = TaxIdentificationType.valueOf(s("merchant_tax_identification_type")),
        taxIdentificationNumber = s("merchant_tax_identification_number"),
        currencyCode = s("merchant_currency_code"),
        email = s("merchant_email"),
        phoneNumber = s("merchant_phone_number"),
        address = Address(
            s("merchant_street"), s("merchant_number"), s("merchant_complement"), s("merchant_neighborhood"),
            s("merchant_zip_code"), s("merchant_city"), s("merchant_state")
        ),
        availableBrands = getListCardBrands(s("merchant_available_brands")),
        legalName = s("merchant_legal_name")
    )
}
