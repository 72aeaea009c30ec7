/*
 * Base class for asynchronous SDK request tasks. Before any subclass work, doInBackground picks
 * the acting user and, when there is one, checks the SDK version against the remote version
 * repository. Two constructors pull CacheHelper and TransactionRepository from the dependency
 * container's root scope, and the other two take them as arguments. An outdated SDK marks the task
 * failed and returns false, while any other error is only recorded under KEY_REQUEST_SUCCEEDED in
 * the cache and still returns true. Subclasses call setClientAppInfo before reading the client
 * name, package and version fields.
 */
package stone.providers

import android.accounts.NetworkErrorException
import android.content.Context
import android.content.pm.PackageManager
import java.io.IOException
import stone.application.StoneStart
import stone.application.enums.ErrorsEnum
import stone.converter.LoggerErrorListConverter
import stone.environment.Environment
import stone.exception.VersionOutdatedException
import stone.logger.StoneLogger
import stone.repository.remote.version.RemoteVersionRepository
import stone.repository.transaction.TransactionRepository
import stone.user.UserModel
import stone.utils.CacheHelper
import stone.utils.RequestAsyncTaskAbstract
import stone.utils.Stone
import stone.utils.VersionHelper

open class BaseProvider : RequestAsyncTaskAbstract {
    private val remoteVersionRepository: RemoteVersionRepository = RemoteVersionRepository()
    protected var currentUserModel: UserModel? = null
        private set
    /**
     * Non-null once any constructor finishes, set either by setupDependencies or from the
     * argument, and the !! uses below depend on that.
     */
    private var cacheHelper: CacheHelper? = null
    protected lateinit var transactionRepository: TransactionRepository

    val environment: Environment
        get() = Stone.getEnvironment()
    /**
     * This field and the next two are assigned only by setClientAppInfo, so reading them earlier
     * throws UninitializedPropertyAccessException.
     */
    protected lateinit var clientAppName: String
    protected lateinit var clientPackageName: String
    protected lateinit var clientAppVersionName: String

    constructor(context: Context) : super(context) {
        setupDependencies()
    }

    constructor(context: Context, userModel: UserModel) : super(context) {
        setupDependencies()
        this.currentUserModel = userModel
    }

    /**
     * No user is passed here, so doInBackground falls back to the first session user.
     */
    constructor(context: Context, cacheHelper: CacheHelper, transactionRepository: TransactionRepository) : super(context) {
        this.cacheHelper = cacheHelper
        this.transactionRepository = transactionRepository
    }

    constructor(context: Context, cacheHelper: CacheHelper, transactionRepository: TransactionRepository, errorsList: List<ErrorsEnum>) : super(context, errorsList) {
        this.cacheHelper = cacheHelper
        this.transactionRepository = transactionRepository
    }

    private fun setupDependencies() {

        cacheHelper = StoneStart.sdkKoinStarter.get().scopeRegistry.rootScope.get<CacheHelper>(CacheHelper::class, null, null)

        transactionRepository = StoneStart.sdkKoinStarter.get().scopeRegistry.rootScope.get<TransactionRepository>(TransactionRepository::class, null, null)

    }

    override fun doInBackground(vararg params: Any?): Any? {
        logger.info("doInBackground()")
        try {
            setUserModel()
            if (hasUserActivated()) {
                isSdkVersionUpdated()
            }
        } catch (e: VersionOutdatedException) {
            errorsList.add(ErrorsEnum.SDK_VERSION_OUTDATED)
            logger.error("ERROR_BASE_PROVIDER: " + LoggerErrorListConverter.from(errorsList), e)
            success = false
            return false
        } catch (e: Exception) {
            logger.error("ERROR_BASE_PROVIDER", e)
            // Save flag request succeeded
            cacheHelper!!.save(CacheHelper.KEY_REQUEST_SUCCEEDED, false)

            // Network or IO failures during the check do not fail the task; only the cached flag
            // above records them.
            return true
        }

        return true
    }

    /**
     * Fills the user only when none was set, so a user from a constructor or from
     * setUserModel(stoneCode) wins; a null or empty session list leaves it null, and the version
     * check is then skipped.
     */
    private fun setUserModel() {
        if (this.currentUserModel == null) {
            val userModelList = Stone.sessionApplication.userModelList
            if (userModelList != null && userModelList.size > 0) {
                this.currentUserModel = userModelList[0]
            }
        }
    }

    /**
     * Replaces any current user with a new UserModel that carries only the given stone code.
     */
    protected fun setUserModel(stoneCode: String) {
        logger.trace("setUserModel(stoneCode = {})", stoneCode)

        this.currentUserModel = UserModel()
        this.currentUserModel!!.setStoneCode(stoneCode)
    }

    private fun hasUserActivated(): Boolean {
        return this.currentUserModel != null
    }

    @Throws(VersionOutdatedException::class, NetworkErrorException::class, IOException::class)
    private fun isSdkVersionUpdated() {
        val versionHelper = VersionHelper(this.currentUserModel!!, "null", cacheHelper!!, remoteVersionRepository)

        // With required=false the call throws whatever the recommended flag is, required=true with
        // recommended=false only logs a warning, and required=true with recommended=true passes
        // silently.
        if (!versionHelper.isRequiredVersion && !versionHelper.isRecommendedVersion) {
            val msgError = versionHelper.getOutdatedErrorMessage()
            throw VersionOutdatedException(msgError)
        } else if (versionHelper.isRequiredVersion && !versionHelper.isRecommendedVersion) {
            logger.warn("EVENT_IS_SDK_VERSION_UPDATED", versionHelper.getOutdatedWarningMessage())
        }
    }

    protected fun setClientAppInfo(context: Context) {
        logger.info("SetClientAppInfo()")

        clientAppName = handleAppName(Stone.getAppName())
        clientPackageName = context.packageName
        try {
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // A null versionName and a missing package both end as "Unknown".
            clientAppVersionName = pInfo.versionName ?: "Unknown"
        } catch (e: PackageManager.NameNotFoundException) {
            clientAppVersionName = "Unknown"
        }

    }

    /**
     * A null or empty configured name falls back to the application label from the package
     * manager, and to "Unknown" if that label is null.
     */
    private fun handleAppName(appName: String?): String {
        if (appName.isNullOrEmpty()) {
            val applicationInfo = context.applicationInfo
            val pm = context.packageManager
            return pm.getApplicationLabel(applicationInfo)?.toString() ?: "Unknown"
        }
        return appName
    }

    companion object {
        private val logger = StoneLogger.getLogger(BaseProvider::class.java.getSimpleName())
    }
}
