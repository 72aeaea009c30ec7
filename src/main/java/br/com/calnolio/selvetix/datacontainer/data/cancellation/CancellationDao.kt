/*
 * Room entity and DAO for cancellations, which link to authorizations only through the shared atk
 * text. Inserting with a card balance first finds the authorization with that atk, updates the
 * card balance on its transaction, and then inserts the cancellation, all in one database
 * transaction. Lookups return raw cursors: by atk, by transaction through a join, or by a query
 * the caller builds.
 */
package br.com.calnolio.selvetix.datacontainer.data.cancellation

import android.database.Cursor
import androidx.room.ColumnInfo
import androidx.room.Dao
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.PrimaryKey
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import androidx.sqlite.db.SupportSQLiteQuery
import br.com.calnolio.selvetix.datacontainer.data.authorization.AuthorizationDao
import br.com.calnolio.selvetix.datacontainer.data.transaction.TransactionDao

@Entity(tableName = "cancellations")
data class CancellationEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "cancellation_id") val id: Long? = null,
    @ColumnInfo(name = "cancellation_atk") val atk: String?,
    @ColumnInfo(name = "cancellation_amount") val amount: String?,
    @ColumnInfo(name = "cancellation_date_time") val dateTime: String?
)

@Dao
interface CancellationDao {
    @Insert
    fun insert(cancellationEntity: CancellationEntity): Long

    /**
     * Saves the cancellation and the card balance it left on the transaction its authorization
     * belongs to, together.
     */
    @Transaction
    fun insertWithCardBalance(
        authorizationDao: AuthorizationDao,
        transactionDao: TransactionDao,
        cancellationEntity: CancellationEntity,
        cardBalance: String
    ): Long {
        // Only the first matching authorization is used. If none has this atk, no balance is
        // updated but the cancellation is still inserted. A null atk compared with = matches no
        // row in SQL.
        authorizationDao.getAuthorizationByAtk(cancellationEntity.atk).use { cursor ->
            if (cursor.moveToFirst()) {
                transactionDao.updateCardBalance(
                    cursor.getLong(cursor.getColumnIndexOrThrow("authorization_transaction_id")), cardBalance
                )
            }
        }
        return insert(cancellationEntity)
    }

    @Query("SELECT * FROM cancellations WHERE cancellation_atk =:atk")
    fun getCancellationsByAtk(atk: String?): Cursor

    /**
     * Joins each cancellation to its authorization by atk and that authorization to its
     * transaction by id, keeping only rows for the given transaction; the WHERE clause repeats the
     * atk join condition.
     */
    @Query("SELECT * FROM cancellations JOIN authorizations ON authorization_atk = cancellation_atk JOIN transactions ON transaction_id = authorization_transaction_id AND authorization_transaction_id =:transactionID WHERE cancellation_atk = authorization_atk")
    fun getCancellationsByTransactionId(transactionID: Long): Cursor

    @RawQuery
    fun getCancellationByQuery(query: SupportSQLiteQuery): Cursor
}
