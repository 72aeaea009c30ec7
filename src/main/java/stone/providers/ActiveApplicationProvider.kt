/*
 * Activates and deactivates merchant Stone Codes for the SDK session, doing the work in the
 * background through BaseProvider's execute and doInBackground path. Each public activate or
 * deactivate method first sets the `method` mode and its target codes, then calls execute, and
 * doInBackground picks the work from that mode. Activation calls the remote activation API once
 * per new code and blocks on a latch until the callback fires. It collects the resulting
 * UserModels and writes them to the session list and the merchant repository only after the whole
 * loop finishes. Every path records failures in errorsList and closes the dialog, and the callback
 * is posted to the UI thread when the context is an Activity.
 */
package stone.providers

import android.app.Activity
import android.content.Context
import android.os.Build
import br.com.calnolio.sdk.android.activation.domain.model.api.ActivationApi
import br.com.calnolio.sdk.android.activation.domain.model.api.request.PinPadInfo
import br.com.calnolio.sdk.android.activation.domain.model.api.response.Result
import br.com.calnolio.sdk.android.commons.exceptions.http.ConnectException
import br.com.calnolio.sdk.android.commons.exceptions.http.ReadException
import java.util.concurrent.CountDownLatch
import stone.application.StoneStart
import stone.application.enums.ErrorsEnum
import stone.database.transaction.InternalTransactionDAO
import stone.exception.ConnectionNotFoundException
import stone.exception.InvalidStoneCodeException
import stone.exception.UserNotActivatedException
import stone.logger.LoggerEventEnum
import stone.logger.StoneLogger
import stone.providers.model.activation.ActivationPinPadInfo
import stone.providers.model.activation.ActivationRequest
import stone.repository.merchant.MerchantRepository
import stone.user.UserModel
import stone.utils.ConnectionValidator
import stone.utils.Stone
import stone.utils.extensions.fillActivationMerchant

/**
 * Class that helps performing de activation of the Application, associating and disassociating Stone Codes related to the application.
 */
class ActiveApplicationProvider : BaseProvider {
    /**
     * Stores the list so that the deprecated execute() can activate it later.
     */
    @Deprecated("")
    constructor(context: Context, stoneCodeList: List<String>) : this(context) {
        stoneCodesToActivate = stoneCodeList
    }

    constructor(context: Context) : super(context) {}

    private var stoneCodesToActivate: List<String>? = null
    /**
     * List obtained from the session application; activation appends to it and deactivation
     * removes from it.
     */
    private val userModelList: MutableList<UserModel> = Stone.sessionApplication.userModelList
    /**
     * Mode read by doInBackground and handleActivation to choose the work; it defaults to
     * activation.
     */
    private var method = METHOD_ACTIVATE
    /**
     * Collects the users built by callActivate during a run; they are persisted only by
     * saveActivationData, after the activation loop completes.
     */
    private val userModelListToSave = ArrayList<UserModel>()

    /**
     * Target of the single-code deactivate(stoneCode).
     */
    private var stoneCode: String? = null

    /**
     * Resolved from the Koin root scope when the provider is constructed, so StoneStart's Koin
     * must already be started.
     */
    private val merchantRepository: MerchantRepository =
        StoneStart.sdkKoinStarter.get().scopeRegistry.rootScope.get(MerchantRepository::class, null, null)

    /**
     * When the context is an Activity the base callback runs on its UI thread; otherwise it runs
     * on the calling thread.
     */
    override fun callStoneCallBackIfNeeded() {
        if (context is Activity) {
            (context as Activity).runOnUiThread(Runnable { super@ActiveApplicationProvider.callStoneCallBackIfNeeded() })
        } else {
            super.callStoneCallBackIfNeeded()
        }
    }
    /**
     * Performs the activation of the application.
     *
     * @param stoneCodeList List of Stone Codes that have to be included for that user
     */
    fun activate(stoneCodeList: List<String>) {
        logger.trace("activate(stoneCodeList = {})", stoneCodeList)
        // Blank entries are dropped, so ["", " ", "123456789"] becomes ["123456789"].
        val nonEmptyCodeList = stoneCodeList.filter { it.isNotBlank() }
        // With no usable code the request fails at once with INVALID_STONE_CODE_OR_UNKNOWN, and no
        // background work is started.
        if (nonEmptyCodeList.isEmpty()) {
            success = false
            errorsList.add(ErrorsEnum.INVALID_STONE_CODE_OR_UNKNOWN)
            tryCloseDialog()
            callStoneCallBackIfNeeded()
        } else {
            // Only the first non-blank code is passed to setUserModel; every code is kept for
            // activation.
            setUserModel(nonEmptyCodeList[0])
            stoneCodesToActivate = nonEmptyCodeList
            method = METHOD_ACTIVATE
            super.execute()
        }
    }

    /**
     * Performs the standalone activation.
     *
     * @param stoneCode Stone Code to be activated
     */
    fun activate(stoneCode: String) {
        setUserModel(stoneCode)
        activate(listOf(stoneCode))
    }

    /**
     * Deactivate all the Stone Codes that were previously activated with this SDK.
     *
     */
    fun deactivate() {
        logger.trace("deactivate()")
        method = METHOD_DEACTIVATE
        super.execute()
    }

    /**
     * deactivate a particular Stone Code that was previously activated.
     *
     * @param stoneCode Stone Code to be deactivated.
     */
    fun deactivate(stoneCode: String) {
        logger.trace("deactivate(stoneCode = {})", stoneCode)
        this.stoneCode = stoneCode
        method = METHOD_DEACTIVATE_ONLY_ONE
        super.execute()
    }

    /**
     * BaseProvider's doInBackground returns a Boolean; on false the run stops here and returns the
     * current success flag.
     */
    override fun doInBackground(vararg params: Any?): Any? {
        logger.trace("doInBackground()")
        if (!(super.doInBackground(*params) as Boolean)) return success
        // The Stone POS mode only records NOT_STONE_POS_OR_POS_MISCONFIGURED and returns without
        // activating.
        if (method == METHOD_ACTIVATE_STONE_POS) {
            handleStonePOSNotExistentOrMisconfigured()
            logger.trace("doInBackground() = {}", null)
            return null
        }
        handleActivation()
        logger.trace("doInBackground() = {}", null)
        return null
    }

    private fun handleStonePOSNotExistentOrMisconfigured() {
        errorsList.add(ErrorsEnum.NOT_STONE_POS_OR_POS_MISCONFIGURED)
        logger.error(ErrorsEnum.NOT_STONE_POS_OR_POS_MISCONFIGURED.toString())
        success = false
        tryCloseDialog()
    }

    private fun handleActivation(): Any? {
        when (method) {
            // Both activation modes share the same path; doInBackground ignores handleActivation's
            // return value.
            METHOD_ACTIVATE, METHOD_ACTIVATE_STONE_POS -> return activateStoneCodes()
            METHOD_DEACTIVATE -> return deactivateStoneCodes()
            METHOD_DEACTIVATE_ONLY_ONE -> return deactivateStoneCode()
            else -> {
            }
        }
        return null
    }

    /**
     * Check if is a valid StoneCode and if it's already activated and sends it for a specific activation
     */
    private fun activateStoneCodes() {
        executeStandaloneActivation()
    }

    /**
     * Call method that will send that Stone Code to should be activated.
     */
    private fun executeStandaloneActivation() {
        try {
            ConnectionValidator(context).testConnection()

            //Call activation for Stone Codes not yet activated and that are valid
            val stoneCodesToActivate = HashSet(stoneCodesToActivate)
            for (currentStoneCode in stoneCodesToActivate) {
                // Codes already present in userModelList are skipped without an error.
                if (!isAlreadyActivated(currentStoneCode)) {
                    // isValidStoneCode either returns true or throws, so one invalid code ends the
                    // loop in the catch, and codes activated earlier in this run are not saved.
                    if (isValidStoneCode(currentStoneCode)) {
                        logger.logInfo(LoggerEventEnum.EVENT_ATTEMPT_ACTIVATE,currentStoneCode)
                        callActivate(currentStoneCode)
                    }
                }
            }

            // Reached only when every code was either skipped or activated.
            saveActivationData()
            success = true
        } catch (cnfe: ConnectionNotFoundException) {
            // A failed connection test maps to CONNECTION_NOT_FOUND. Any other exception,
            // including InvalidStoneCodeException or a failure rethrown by callActivate, adds
            // GENERIC_ERROR after any specific error already recorded.
            errorsList.add(ErrorsEnum.CONNECTION_NOT_FOUND)
            logger.error(cnfe.message,cnfe)
            logger.logError(LoggerEventEnum.ERROR_ACTIVATE, LoggerEventEnum.ERROR_ACTIVATE_INFO,cnfe,errorsList,stoneCodesToActivate)
        } catch (e: Exception) {
            errorsList.add(ErrorsEnum.GENERIC_ERROR)
            logger.error(e.message,e)
            logger.logError(LoggerEventEnum.ERROR_ACTIVATE, LoggerEventEnum.ERROR_ACTIVATE_INFO,e,errorsList,stoneCodesToActivate)
        }
        // The dialog is closed on success and on every caught failure.
        tryCloseDialog()
    }

    private fun saveActivationData() {
        logger.trace("saveActivationData()")
        // The in-memory list is appended first, then each user is persisted one at a time; an
        // exception from save propagates into the caller's catch.
        userModelList.addAll(userModelListToSave)
        for(userModel in userModelListToSave) {
            merchantRepository.save(userModel)
        }
        logger.trace("saveActivationData")
    }

    /**
     * Method that will take all the activated Stone Codes and deactivate them.
     */
    private fun deactivateStoneCodes(): Any? {
        try {
            logger.logInfo(LoggerEventEnum.EVENT_ATTEMPT_DEACTIVATE,currentUserModel)
            // The list is always cleared, but repository rows are deleted only when a current user
            // model is set.
            userModelList.clear()
            if(currentUserModel != null)
                merchantRepository.deleteAll()
            success = true
            logger.logInfo(LoggerEventEnum.EVENT_DEACTIVATE_SUCCESS,currentUserModel)
        } catch (e: Exception) {
            logger.error(e.message,e)
            logger.logError(LoggerEventEnum.ERROR_DEACTIVATE, LoggerEventEnum.ERROR_DEACTIVATE_INFO,e,errorsList,currentUserModel)
        }
        tryCloseDialog()
        return null
    }

    /**
     * Method that will take one Stone Code and deactivate it.
     */
    private fun deactivateStoneCode(): Any? {
        try {
            var userModelToRemove: UserModel? = null
            // The first user whose stoneCode matches is chosen, and its transactions are deleted
            // by sale affiliation key before the user is removed.
            for (currentUserModel in userModelList) {
                if (currentUserModel.stoneCode == stoneCode) {
                    userModelToRemove = currentUserModel
                    logger.logInfo(LoggerEventEnum.EVENT_ATTEMPT_DEACTIVATE,this.currentUserModel)
                    InternalTransactionDAO(context).deleteBySak(currentUserModel.saleAffiliationKey)
                    break
                }
            }
            if (userModelToRemove != null) {
                userModelList.remove(userModelToRemove)
                merchantRepository.delete(userModelToRemove.stoneCode)
            } else {
                // With no match, INVALID_STONECODE is added and the throw lands in the catch
                // below, which also adds GENERIC_ERROR.
                errorsList.add(ErrorsEnum.INVALID_STONECODE)
                throw InvalidStoneCodeException("Stonecode doesn't exist in the list of activated stonecodes!")
            }
            success = true
            logger.logInfo(LoggerEventEnum.EVENT_DEACTIVATE_SUCCESS,currentUserModel)
        } catch (e: Exception) {
            errorsList.add(ErrorsEnum.GENERIC_ERROR)
            logger.error(e.message,e)
            logger.logError(LoggerEventEnum.ERROR_DEACTIVATE, LoggerEventEnum.ERROR_DEACTIVATE_INFO,e,errorsList,currentUserModel)
        }
        tryCloseDialog()
        return null
    }

    /**
     * Method that will send the stored Stone Codes to be activated.
     */
    @Deprecated("Use activate() or deactivate() instead")
    override fun execute() {
        // Requires a code list from the deprecated constructor or an earlier activate call.
        activate(stoneCodesToActivate!!)
    }

    private fun callActivate(stoneCode: String) {
        val userModel = UserModel()

        val activationPinPadInfo: PinPadInfo = ActivationPinPadInfo(context)

        val activationRequest = ActivationRequest(stoneCode, activationPinPadInfo)

        val activationApi: ActivationApi = ActivationApi.get()
        // A one-count latch makes the asynchronous API call blocking; each callback counts it down
        // exactly once.
        val countDownLatch = CountDownLatch(1)

        // Set inside a callback and read after await, so a failure can be rethrown on this thread.
        var throwable: Throwable? = null

        activationApi.activate(activationRequest,
                onSuccess = { result ->
                    logger.error("activation result: $result")
                    if (result is Result.Success) {
                        // On success the user model is filled from the returned merchant data.
                        userModel.fillActivationMerchant(result.merchant)
                    } else {
                        // Any result that is not Success is treated as Result.Error.
                        val error = result as Result.Error
                        errorsList.add(ErrorsEnum.COULD_NOT_ACTIVATE_WITH_ACCEPTOR_CONFIGURATION_UPDATE_DATA_NULL)
                        throwable = UserNotActivatedException(error.additionalInfo)
                    }
                    countDownLatch.countDown()
                },
                onError = {
                    throwable = if ( it is ConnectException ||
                            it is ReadException) {
                        // Connect and read exceptions are unwrapped to their cause before being
                        // rethrown.
                        it.cause!!
                    } else {
                        it
                    }
                    countDownLatch.countDown()
                })

        countDownLatch.await()
        throwable?.let {
            // Rethrowing ends callActivate before the user is added, and the exception reaches
            // executeStandaloneActivation's catch.
            throw it
        }

        // register current pos info
        val phone = userModel.userPhone
        // Records the device's Android release, manufacturer and model from android.os.Build.
        phone.merchantAndroidVersion = Build.VERSION.RELEASE
        phone.merchantPhoneFactory = Build.MANUFACTURER
        phone.merchantPhoneModel = Build.MODEL
        userModel.merchantPassword="1234"
        userModel.stoneCode = stoneCode
        // Queued only; persistence happens in saveActivationData.
        userModelListToSave.add(userModel)
        logger.logInfo(LoggerEventEnum.EVENT_ACTIVATE_SUCCESS,stoneCode)
    }

    /**
     * Method that will validate a Stone Code.
     *
     * @param currentStoneCode
     * @return isValid
     */
    private fun isValidStoneCode(currentStoneCode: String): Boolean {
        // Returns true for exactly 9 characters and throws otherwise, so both "12345678" (8) and
        // "1234567890" (10) raise InvalidStoneCodeException.
        var isValid = false
        //It should have 9 characters.
        if (currentStoneCode.length == 9) {
            isValid = true
        } else {
            errorsList.add(ErrorsEnum.INVALID_STONECODE)
            throw InvalidStoneCodeException("Your Stone Code exceeded 9 characters.")
        }
        return isValid
    }

    /**
     * Checks if a current StoneCode is already activated
     */
    private fun isAlreadyActivated(stoneCode: String): Boolean {
        // Linear scan of the session users, comparing each stoneCode to the argument.
        for (currentUserModel in userModelList) {
            if (stoneCode == currentUserModel.stoneCode) {
                return true
            }
        }
        return false
    }

    /**
     * Mode values are private to this class and read only through `method`.
     */
    companion object {
        private const val METHOD_ACTIVATE = 1
        private const val METHOD_DEACTIVATE = 2
        private const val METHOD_DEACTIVATE_ONLY_ONE = 3
        private const val METHOD_ACTIVATE_STONE_POS = 4
        private val logger: StoneLogger = StoneLogger.getLogger("ActiveApplicationProvider")
    }
}
