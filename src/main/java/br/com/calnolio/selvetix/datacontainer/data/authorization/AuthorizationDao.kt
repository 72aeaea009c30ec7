/*
 * Room entity and DAO for authorizations, each tied to a transaction by
 * authorization_transaction_id. Besides plain inserts and lookups that return cursors, the DAO can
 * update the linked transaction's card balance through TransactionDao and insert the authorization
 * within one database transaction.
 */
package br.com.calnolio.selvetix.datacontainer.data.authorization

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
import br.com.calnolio.selvetix.datacontainer.data.transaction.TransactionDao

/**
 * The id stays null until Room generates it on insert; transactionId holds the transaction_id the
 * authorization belongs to.
 */
@Entity(tableName = "authorizations")
data class AuthorizationEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "authorization_id") val id: Long? = null,
    @ColumnInfo(name = "authorization_transaction_id") val transactionId: Long,
    @ColumnInfo(name = "authorization_atk") val atk: String?,
    @ColumnInfo(name = "authorization_amount_authorized") val amountAuthorized: String?,
    @ColumnInfo(name = "authorization_code") val authorizationCode: String?,
    @ColumnInfo(name = "authorization_date_time") val dateTime: String?
)

@Dao
interface AuthorizationDao {
    @Insert
    fun insert(authorizationEntity: AuthorizationEntity): Long

    /** Saves the authorization and the card balance it left on its transaction, together. */
    @Transaction
    fun insertWithCardBalance(transactionDao: TransactionDao, authorizationEntity: AuthorizationEntity, cardBalance: String): Long {
        // The balance update runs first, and under @Transaction a failure in either step rolls
        // back both. If no transaction row matches, the update changes zero rows and the insert
        // still happens.
        transactionDao.updateCardBalance(authorizationEntity.transactionId, cardBalance)
        return insert(authorizationEntity)
    }

    /**
     * Returns a Cursor the caller must close, and it can hold several authorizations for one
     * transaction.
     */
    @Query("SELECT * FROM authorizations WHERE authorization_transaction_id = :transactionID")
    fun getAuthorizationByTransactionId(transactionID: Long): Cursor

    @Query("SELECT * FROM authorizations WHERE authorization_atk = :atk")
    fun getAuthorizationByAtk(atk: String?): Cursor

    @RawQuery
    fun getAuthorizationByQuery(query: SupportSQLiteQuery): Cursor
}
