/*
 * Room data access for the merchants table: lookups return raw cursors, deletes report how many
 * rows they removed, and insertOrUpdate builds an upsert keyed on stone_code from the lookup,
 * update and insert.
 */
package br.com.calnolio.selvetix.datacontainer.data.merchant

import android.database.Cursor
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

/**
 * This dao has the merchant table basic functions
 */
@Dao
interface MerchantDao {
    @Query("select * from merchants")
    fun getAllMerchant(): Cursor?

    @Query("select * from merchants where stone_code = :stoneCode")
    fun getMerchant(stoneCode: String): Cursor?

    @Insert
    fun insert(merchantEntity: MerchantEntity): Long

    @Update
    fun update(merchantEntity: MerchantEntity)

    @Query("delete from merchants where stone_code = :stoneCode")
    fun deleteByStoneCode(stoneCode: String): Int

    @Query("delete from merchants")
    fun deleteAll(): Int

    /**
     * With no matching row, or a null cursor, it inserts and returns the new row id; otherwise the
     * first match's id is copied onto the entity, which is updated, and that id is returned from
     * the function, or -1 when the stored id is null.
     */
    fun insertOrUpdate(merchantEntity: MerchantEntity): Long {
        return getMerchant(merchantEntity.stoneCode).use { Cursor ->
            val list = mutableListOf<MerchantEntity>()
            Cursor?.apply {
                if (moveToFirst()) {
                    while (!isAfterLast) {
                        list.add(cursorToMerchantMapper(this))
                        moveToNext()
                    }
                }
            }

            return@use list
        }.takeIf { it.isNotEmpty() }?.first()?.let {
            it.id?.let { id ->
                update(merchantEntity.copy(id = id))
                return id
            } ?: -1
        } ?: insert(merchantEntity)
    }
}
