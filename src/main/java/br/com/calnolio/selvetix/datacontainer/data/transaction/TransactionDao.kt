/*
 * Updates the card balance of one transaction row and returns how many rows changed, which is zero
 * when none match.
 */
package br.com.calnolio.selvetix.datacontainer.data.transaction

import androidx.room.Dao
import androidx.room.Query

@Dao
interface TransactionDao {
    @Query("UPDATE transactions SET transaction_card_account_balance = :cardBalance WHERE transaction_id = :transactionId")
    fun updateCardBalance(transactionId: Long, cardBalance: String): Int
}
