package stone.application

import android.content.Context
import android.util.Log
import br.com.calnolio.selvetix.datacontainer.api.ApiProvider
import br.com.calnolio.sdk.android.commons.config.SdkConfiguration
import br.com.calnolio.sdk.android.commons.config.domain.environment.AcquirerGateway
import br.com.calnolio.sdk.android.commons.config.domain.model.SecurityKeys
import br.com.calnolio.sdk.android.commons.domain.EnvironmentEnum
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import stone.application.bootloader.Bootloader
import stone.converter.LoggerUserModelConverter
import stone.di.SdkKoinStarter
import stone.di.StoneKoinContext
import stone.environment.Environment
import stone.logger.StoneLogger
import stone.user.UserModel
import stone.utils.Stone
import stone.utils.extensions.performsAvoidingExceptions
import stone.utils.keys.KeyUtil
import stone.utils.keys.StoneKeyType

object StoneStart {
    var SDKInitialized: Boolean = false

    private var onBootErrorCallback: (() -> Unit)? = null
    private var onBootSuccessCallback: (() -> Unit)? = null

    private val logger: StoneLogger by lazy { StoneLogger.getLogger("StoneStart") }

    interface OnInitializeListener {
        fun onSuccess()
        fun onError()
    }

    internal var sdkKoinStarter: StoneKoinContext = SdkKoinStarter()

    /**
     * Initializes the SDK.
     * This method return a list with the UserModel object associated with this device,
     * or null when there is none.
     *
     * @param [context] it is an Android component and should be passed for initializing some
     *                  services of the SDK.
     *
     * @return a List<UserModel> object.
     */
    @JvmStatic
    fun init(
        context: Context,
        stoneKeys: Map<StoneKeyType, String>? = null,
        acquirerGateway: AcquirerGateway = AcquirerGateway.STONE,
    ): List<UserModel>? = runBlocking {
        Log.v("StoneStart", "init()")

        // Koin must be started before the Bootloader lookup below; it is given the application
        // context so the container never holds on to an Activity.
        configureDependencyInjection(context)

        // SdkConfiguration.init runs on the IO dispatcher, but await() inside runBlocking still
        // blocks the caller until configuration finishes, so the Bootloader never sees an
        // unconfigured SDK.
        async(Dispatchers.IO) {
            when (stone.utils.Stone.getEnvironmentFromEnvironmentEnum(getEnvironmentEnum(context))) {
                Environment.PRODUCTION -> {
                    // For each key, an entry in stoneKeys takes precedence; a missing key or a
                    // null map falls back to the KeyUtil default. Only the HMAC key and salt have
                    // separate debug defaults outside production.
                    val clientKey = stoneKeys?.get(StoneKeyType.HMAC_KEY) ?: KeyUtil.getClientKey()
                    val salt = stoneKeys?.get(StoneKeyType.HMAC_SALT) ?: KeyUtil.getSalt()
                    val owlEmail = stoneKeys?.get(StoneKeyType.OWL_EMAIL_KEY) ?: KeyUtil.getOwlEmailKey()
                    val qrCodeAuthorization =
                        stoneKeys?.get(StoneKeyType.QRCODE_AUTHORIZATION) ?: KeyUtil.getQRCodeAuthorization()
                    val qrCodeProviderId =
                        stoneKeys?.get(StoneKeyType.QRCODE_PROVIDERID) ?: KeyUtil.getQRCodeProviderId()

                    SdkConfiguration.init(
                        context,
                        SecurityKeys(
                            clientKey,
                            salt,
                            "",
                            owlEmail,
                            qrCodeAuthorization,
                            qrCodeProviderId,
                        ),
                        acquirerGateway,
                    )
                }
                else -> {
                    val clientKey = stoneKeys?.get(StoneKeyType.HMAC_KEY) ?: KeyUtil.getClientKeyDebug()
                    val salt = stoneKeys?.get(StoneKeyType.HMAC_SALT) ?: KeyUtil.getSaltDebug()
                    val owlEmail = stoneKeys?.get(StoneKeyType.OWL_EMAIL_KEY) ?: KeyUtil.getOwlEmailKey()
                    val qrCodeAuthorization =
                        stoneKeys?.get(StoneKeyType.QRCODE_AUTHORIZATION) ?: KeyUtil.getQRCodeAuthorization()
                    val qrCodeProviderId =
                        stoneKeys?.get(StoneKeyType.QRCODE_PROVIDERID) ?: KeyUtil.getQRCodeProviderId()

                    SdkConfiguration.init(
                        context,
                        SecurityKeys(
                            clientKey,
                            salt,
                            "",
                            owlEmail,
                            qrCodeAuthorization,
                            qrCodeProviderId,
                        ),
                        acquirerGateway,
                    )
                }
            }
        }.await()

        logger.info("EVENT_INITIALIZE_MOBILE_SDK")
        logger.debug("STONE SDK: v{}", stone.utils.Stone.getSdkVersion())

        // An exception thrown while fetching or starting the Bootloader is routed to the same
        // error handler that the Bootloader uses, so listeners get onError either way.
        logger.performsAvoidingExceptions(action = {
            sdkKoinStarter.get().scopeRegistry.rootScope.get<Bootloader>()
                .execute(onSuccess = ::handleSDKBootAsComplete, onError = ::handleSDKBootWithError)
        }, onExceptionAction = ::handleSDKBootWithError)

        // This is read right after execute() returns, so it reflects whatever session exists at
        // that moment, which may be null.
        val existingUserModelList: List<UserModel>? = Stone.sessionApplication?.userModelList

        // The event is logged even when the list is null or empty.
        existingUserModelList.run { sendInitializedSuccessfullyEvent(this) }
        // An empty list is returned as null, so callers only need a single null check for "no
        // users".
        val userModelList = existingUserModelList.takeUnless { userModelNullOrEmpty(it) }

        return@runBlocking userModelList.also { logger.trace("init() = {}", it) }
    }

    private fun getEnvironmentEnum(context: Context): EnvironmentEnum {
        val systemConfigApi = ApiProvider(context).systemConfigApi
        return EnvironmentEnum.valueOf(systemConfigApi.environment.name)
    }

    /**
     * If boot has already succeeded, the listener is called at once. Otherwise it replaces any
     * earlier listener, since only one pair of callbacks is kept.
     */
    fun setSDKStartupListener(listener: OnInitializeListener) {
        // Registering after a failed boot stores callbacks that will not fire unless another boot
        // outcome arrives.
        if (SDKInitialized) {
            listener.onSuccess()
        } else {
            onBootSuccessCallback = {
                listener.onSuccess()
            }
            onBootErrorCallback = {
                listener.onError()
            }
        }
    }

    internal fun handleSDKBootAsComplete() {
        // The flag is set before the callback runs, so a listener registered from inside onSuccess
        // is called immediately.
        SDKInitialized = true
        onBootSuccessCallback?.invoke()
        // Each callback is cleared after use so it fires at most once; the other callback of the
        // pair stays set.
        onBootSuccessCallback = null
    }

    internal fun handleSDKBootWithError(it: Throwable) {
        // Failure resets the flag, so a later setSDKStartupListener call waits instead of
        // reporting success.
        SDKInitialized = false
        onBootErrorCallback?.invoke()
        onBootErrorCallback = null
        logger.error(it.message, it)
    }

    /**
     * Null and empty are treated alike; see the takeUnless in init.
     */
    private fun userModelNullOrEmpty(listUserModel: List<UserModel>?) : Boolean {
        return listUserModel == null || listUserModel.isEmpty()
    }

    private fun sendInitializedSuccessfullyEvent(userModelList: List<UserModel>?) {
        val mappedUserModel = LoggerUserModelConverter.from(userModelList)
        logger.info(mappedUserModel.toString())
    }

    private fun configureDependencyInjection(context: Context) = sdkKoinStarter.start(context.applicationContext)

    /**
     * Initializes the SDK with default security keys.
     * This method return a list with the UserModel object associated with this device,
     * or null when there is none.
     *
     * @param [context] it is an Android component and should be passed for initializing some
     *                  services of the SDK.
     *
     * @return a List<UserModel> object.
     */
    @JvmStatic
    fun init(
        context: Context,
    ): List<UserModel>? = init(context, null, AcquirerGateway.STONE)

    /**
     * Initializes the SDK with custom security keys.
     * This method return a list with the UserModel object associated with this device,
     * or null when there is none.
     *
     * @param [context] it is an Android component and should be passed for initializing some
     *                  services of the SDK.
     *
     * @param stoneKeys dictionary where the keys are elements of [StoneKeyType] and the values are
     * the respective secrets provided by the backend. If null is provided it will use default
     * stone security keys.
     *
     * @return a List<UserModel> object.
     */
    @JvmStatic
    fun init(
        context: Context,
        stoneKeys: Map<StoneKeyType, String>?,
    ): List<UserModel>? = init(context, stoneKeys, AcquirerGateway.STONE)
}
