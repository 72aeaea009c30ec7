/*
 * Contract for the merchant store: save and list merchants as UserModel, delete one by stone code
 * or all of them, and store sub-merchant data taken from a transaction.
 */
package stone.repository.merchant

import android.os.RemoteException
import stone.database.transaction.TransactionObject
import stone.user.UserModel

/** The activated merchants, as the data container keeps them. */
interface MerchantRepository {
    fun save(userModel: UserModel)
    fun getAll(): List<UserModel>
    @Throws(RemoteException::class)
    fun delete(stoneCode: String)
    @Throws(RemoteException::class)
    fun deleteAll()
    fun createSubMerchant(transactionObject: TransactionObject)
}
