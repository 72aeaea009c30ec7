/*
 * Passes each call straight to MerchantApi, turning SDK merchant objects into data container
 * commands and back. populateSessionApplication reads the stored list and copies it into the
 * session that Stone holds.
 */
package stone.repository.source

import android.os.RemoteException
import br.com.calnolio.selvetix.datacontainer.api.merchant.MerchantApi
import stone.database.transaction.TransactionObject
import stone.user.UserModel
import stone.utils.Stone
import stone.utils.datacontainermapper.toDataContainerSubMerchantCommand
import stone.utils.datacontainermapper.toMerchantCommand
import stone.utils.datacontainermapper.toSdkUserModel

/**
 * The activated merchants, kept by the data container.
 */
class DataContainerMerchantDataSource(private val merchantApi: MerchantApi) {

    /** Puts the stored merchants in the session, in place of the ones it had. */
    fun populateSessionApplication() {
        // The list is read before the session list is touched, so a failing read leaves the
        // session's merchants as they were.
        val userModels = getAll()
        Stone.sessionApplication.userModelList.apply {
            clear()
            addAll(userModels)
        }
    }

    fun save(userModel: UserModel) {
        merchantApi.saveMerchant(userModel.toMerchantCommand())
    }

    /**
     * Each stored merchant maps to one UserModel, in the order the API returns them, so an empty
     * store gives an empty list.
     */
    fun getAll(): List<UserModel> = merchantApi.getMerchants().map { it.toSdkUserModel() }

    @Throws(RemoteException::class)
    fun delete(stoneCode: String) {
        merchantApi.deleteMerchant(stoneCode)
    }

    @Throws(RemoteException::class)
    fun deleteAll() {
        merchantApi.deleteMerchants()
    }

    fun saveSubMerchant(transactionObject: TransactionObject) {
        merchantApi.saveSubMerchant(transactionObject.toDataContainerSubMerchantCommand())
    }
}
