/*
 * Room entity for merchants, plus a mapper that rebuilds one from the current cursor row by column
 * name. Every column the mapper reads must be present, or getColumnIndexOrThrow throws.
 */
package br.com.calnolio.selvetix.datacontainer.data.merchant

import android.database.Cursor
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The id stays null until Room generates it on insert, and legalName defaults to empty when not
 * given.
 */
@Entity(tableName = "merchants")
data class MerchantEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "merchant_id") val id: Long? = null,
    @ColumnInfo(name = "stone_code") val stoneCode: String,
    @ColumnInfo(name = "merchant_sak") val sak: String?,
    @ColumnInfo(name = "merchant_display_name") val displayName: String?,
    @ColumnInfo(name = "merchant_legal_name") val legalName: String = ""
)

/** Reads the merchant at the cursor's current row. */
val cursorToMerchantMapper: (Cursor) -> MerchantEntity = { cursor ->
    fun string(column: String) = cursor.getString(cursor.getColumnIndexOrThrow(column))
    MerchantEntity(
        id = cursor.getLong(cursor.getColumnIndexOrThrow("merchant_id")),
        stoneCode = string("stone_code"),
        sak = string("merchant_sak"),
        displayName = string("merchant_display_name"),
        legalName = string("merchant_legal_name")
    )
}
