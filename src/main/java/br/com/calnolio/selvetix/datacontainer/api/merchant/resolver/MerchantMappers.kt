/*
 * Exposes prebuilt merchant mappers to ContentValues and from Cursor, and decodes a JSON
 * card-brand array, returning an empty list for empty input.
 */
package br.com.calnolio.selvetix.datacontainer.api.merchant.resolver

import android.content.ContentValues
import android.database.Cursor

import br.com.calnolio.selvetix.datacontainer.api.merchant.CardBrand
import br.com.calnolio.selvetix.datacontainer.api.merchant.MerchantCommand
import br.com.calnolio.selvetix.datacontainer.api.merchant.MerchantQuery

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

val merchantCommandMapper: (MerchantCommand) -> ContentValues = merchantCommandToContentValues()
val merchantQueryMapper: (Cursor) -> MerchantQuery = merchantCursorToQuery()

internal fun getListCardBrands(json: String): List<CardBrand> {

    return if (json.isEmpty()) {
        listOf()
    } else {
        // The anonymous TypeToken subclass keeps the generic List<CardBrand> type at runtime, so
        // Gson builds CardBrand elements.
        val listType = object : TypeToken<List<CardBrand>>() {}.type
        Gson().fromJson(json, listType)
    }
}
