/*
 * Passes each merchant operation straight to DataContainerMerchantDataSource and returns its
 * result unchanged, logging an info line under TAG first. It adds no validation, caching or error
 * handling of its own.
 */
package stone.repository.merchant

import android.os.RemoteException
import android.util.Log
import stone.database.transaction.TransactionObject
import stone.repository.source.DataContainerMerchantDataSource
import stone.user.UserModel

/**
 *
 * Default implementation for MerchantRepository
 *
 */
class MerchantRepositoryImpl(private val dataContainerMerchantDataSource: DataContainerMerchantDataSource) : MerchantRepository {

    override fun save(userModel: UserModel) {
        Log.i(TAG, "create")
        return dataContainerMerchantDataSource.save(userModel)
    }

    override fun getAll(): List<UserModel> {
        Log.i(TAG, "getAll")
        return dataContainerMerchantDataSource.getAll()
    }

    /**
     * delete and deleteAll declare RemoteException, so Java callers must handle a failure from the
     * data source. Nothing here catches it.
     */
    @Throws(RemoteException::class)
    override fun delete(stoneCode: String) {
        Log.i(TAG, "delete=$stoneCode")
        return dataContainerMerchantDataSource.delete(stoneCode)
    }

    @Throws(RemoteException::class)
    override fun deleteAll() {
        Log.i(TAG, "deleteAll")
        return dataContainerMerchantDataSource.deleteAll()
    }

    /**
     * Sub-merchants are created from a whole transaction rather than a UserModel and are routed to
     * the source's saveSubMerchant.
     */
    override fun createSubMerchant(transactionObject: TransactionObject) {
        Log.i(TAG, "createSubMerchant")
        return dataContainerMerchantDataSource.saveSubMerchant(transactionObject)
    }
}
