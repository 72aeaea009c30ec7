/*
 * Builds the request objects sent to a payment authorization API and turns the API's asynchronous
 * replies back into state on the provider and on the transaction. Four inner classes cover
 * payment, cancellation, reversion and capture. Each one maps a TransactionObject, plus card data
 * for payments, into an API request and hands out complete, error and abort callbacks as lambdas.
 * Every callback path ends by counting down the shared doneExecution latch, which releases a
 * thread waiting for that reply. Results are left in fields such as responseCodeEnum,
 * messageFromAuthorize, Payment.authThrowable and Cancellation.actionCode, so callers should read
 * them only after the latch opens.
 */
package stone.providers

import android.content.Context
import android.os.Build

import br.com.calnolio.payment.domain.datamodel.CardInfo
import br.com.calnolio.payment.domain.datamodel.PaymentInfo
import br.com.calnolio.payment.domain.enums.AuthMethodEnum
import br.com.calnolio.sdk.android.auth.cancel.domain.model.events.CancellationSendEvent
import br.com.calnolio.sdk.android.auth.cancel.domain.model.response.CancelTransactionStatus
import br.com.calnolio.sdk.android.auth.cancel.domain.model.response.Result as CancellationResult
import br.com.calnolio.sdk.android.auth.capture.domain.model.events.CaptureSendEvent
import br.com.calnolio.sdk.android.auth.capture.domain.model.response.CaptureTransactionStatus
import br.com.calnolio.sdk.android.auth.capture.domain.model.response.Result as CaptureResult
import br.com.calnolio.sdk.android.auth.payment.domain.model.events.PaymentSendEvent
import br.com.calnolio.sdk.android.auth.payment.domain.model.response.Result

import java.net.UnknownHostException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

import org.slf4j.Logger
import org.slf4j.LoggerFactory

import stone.application.enums.CardBrandEnum
import stone.application.enums.EntryMode
import stone.application.enums.ErrorsEnum
import stone.application.enums.TransactionStatusEnum
import stone.application.xml.enums.ContentTypeEnum
import stone.application.xml.enums.InstalmentTypeEnum
import stone.application.xml.enums.ResponseCodeEnum
import stone.database.transaction.TransactionObject
import stone.providers.commands.gcr.GcrResponseCommand
import stone.providers.commands.goc.GocResponseCommand
import stone.providers.commands.gpn.GpnResponseCommand
import stone.providers.model.auth.cancel.CancellationApiRequest
import stone.providers.model.auth.cancel.DeviceInfo
import stone.providers.model.auth.cancel.MerchantInfo
import stone.providers.model.auth.cancel.TransactionInfo
import stone.providers.model.auth.capture.CaptureApiRequest
import stone.providers.model.auth.payment.AuthenticationData
import stone.providers.model.auth.payment.AuthenticationMethodEnum
import stone.providers.model.auth.payment.ClientAppInfo
import stone.providers.model.auth.payment.EncryptionData
import stone.providers.model.auth.payment.EntryModeEnum
import stone.providers.model.auth.payment.IccData
import stone.providers.model.auth.payment.InstalmentData
import stone.providers.model.auth.payment.MagStripeData
import stone.providers.model.auth.payment.MerchantData
import stone.providers.model.auth.payment.MobileDataInfo
import stone.providers.model.auth.payment.NetworkUsage
import stone.providers.model.auth.payment.PaymentApiRequest
import stone.providers.model.auth.payment.PaymentRequestData
import stone.providers.model.auth.payment.SubMerchantInfo
import stone.providers.model.auth.payment.TransactionDetail
import stone.providers.model.auth.revert.CancellationReason
import stone.providers.model.auth.revert.ReversionApiRequest
import stone.repository.transaction.TransactionRepository
import stone.user.UserModel
import stone.utils.CacheHelper
import stone.utils.DateUtils
import stone.utils.PinpadObject
import stone.utils.SelveTixDevice
import stone.utils.ResettableCountDownLatch
import stone.utils.Stone
import stone.utils.StopWatch
import stone.utils.TransactionParseUtil
import stone.utils.extensions.decryptedEmvData
import stone.utils.extensions.decryptedExpirationDate
import stone.utils.extensions.decryptedFirstTrack
import stone.utils.extensions.decryptedKeySerialNumber
import stone.utils.extensions.decryptedPanCard
import stone.utils.extensions.decryptedPinBlk
import stone.utils.extensions.decryptedSecondTrack
import stone.utils.extensions.decryptedThirdTrack
import stone.utils.extensions.isTransactionError

/**
 * Subclasses get the four inner request/reply helpers. Because they are inner classes, they all
 * share this instance's latch, stopwatch, device source and result fields, so one provider
 * instance handles one reply at a time.
 */
abstract class BaseAuthProvider : BaseProvider {

    /**
     * Passed as the first argument to logger.error in the Cancellation, Reversion and Capture
     * callbacks; subclasses may override it.
     */
    protected open val tag: String = javaClass.name

    @Volatile
    var doneExecution = ResettableCountDownLatch(1)
    /**
     * Stopped in Payment.onComplete, and the elapsed time is stored on the transaction. The third
     * constructor replaces it with an injected instance.
     */
    var stopWatch = StopWatch()
    /**
     * Assigned only by successful Cancellation and Capture replies, never by Payment. Because it
     * is lateinit, reading it before any such reply throws UninitializedPropertyAccessException.
     */
    lateinit var responseCodeEnum: ResponseCodeEnum
        protected set

    /**
     * Sent as sdkVersion in the DeviceInfo of both payment mappers; only the third constructor
     * overrides this default.
     */
    private var buildVersion: String = "4.15.0"

    /**
     * Both short constructors take the device source from the global Stone.getSelveTixDevice().
     */
    constructor(context: Context) : super(context) {
        this.selveTixDevice = Stone.getSelveTixDevice()
    }

    constructor(context: Context, userModel: UserModel) : super(context, userModel) {
        this.selveTixDevice = Stone.getSelveTixDevice()
    }

    /**
     * Lets every collaborator be supplied directly instead of taken from global state, including
     * the stopwatch, build version and device source.
     */
    constructor(
        context: Context,
        stopWatch: StopWatch,
        cacheHelper: CacheHelper,
        transactionRepository: TransactionRepository,
        buildVersion: String,
        selveTixDevice: SelveTixDevice
    ) : super(context, cacheHelper, transactionRepository) {
        this.stopWatch = stopWatch
        this.buildVersion = buildVersion
        this.selveTixDevice = selveTixDevice
    }

    /**
     * Supplies serial number and manufacturer for the device info in POS payment, cancellation and
     * reversion requests. Every constructor assigns it, so it is never left unset.
     */
    private val selveTixDevice: SelveTixDevice
    /**
     * Set only from the message of a successful payment reply; rejection, error and abort replies
     * leave the previous value in place.
     */
    var messageFromAuthorize: String? = null
        protected set

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(BaseAuthProvider::class.java.simpleName)
        /**
         * Decline reasons that Reversion treats as a transaction already gone, once enough
         * reversion attempts have been recorded.
         */
        private const val NOT_FOUND_TRANSACTION_CODE = "9114"
        private const val INVALID_TRANSACTION_CODE = "9102"
        /**
         * Upper bound on the combined length of client app name and version; see getClientAppInfo.
         */
        private const val MAX_SHORTNAME_SIZE = 33
        private const val MAX_IDENTIFICATION_SIZE = 35
        /**
         * Parses date + "T" + time from a TransactionObject, so date must be yyyy-MM-dd and time
         * HH:mm:ss. The single instance is shared by all providers and uses the default time zone.
         */
        private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    }

    /**
     * Wraps one transaction for its whole authorization: the mappers read from it, and the reply
     * callbacks write the authorizer's answer back into it.
     */
    inner class Payment(private val transactionObject: TransactionObject) {

        /**
         * Stays null after a successful reply or an abort. It is set when the transaction was
         * already in an error state, when the reply is a rejection, or when the transport fails.
         */
        var authThrowable: Throwable? = null
        var reason: String? = null

        /**
         * The checks run in order. A transaction already in an error status is treated as awaiting
         * reversion whatever the reply says. Next comes an Error reply, and only then a success.
         * The stopwatch is stopped before branching, so elapsed time is recorded on every path.
         */
        private fun onComplete(result: Result) {
            logger.trace("PaymentApi.onComplete(result = {}", result)
            transactionObject.timeToPassTransaction = stopWatch.stopCountAndGetTime()

            when {
                transactionObject.transactionStatus.isTransactionError() -> setAuthThrowableAndFreeThread(Exception("Pending reversion"))
                // A rejection sets REJECTED and records ACCEPTOR_REJECTION on the provider's error
                // list before releasing the waiter with an exception.
                result is Result.Error -> {
                    transactionObject.transactionStatus = TransactionStatusEnum.REJECTED
                    errorsList.add(ErrorsEnum.ACCEPTOR_REJECTION)
                    setAuthThrowableAndFreeThread(Exception("Transaction rejected"))
                }
                else -> with((result as Result.Success).paymentData) {
                    transactionObject.acquirerTransactionKey = acquirerTransactionKey
                    transactionObject.authorizationCode = authorizationCode
                    transactionObject.iccRelatedData = iccRelatedData
                    transactionObject.transactionReference = transactionReference
                    transactionObject.actionCode = reason

                    messageFromAuthorize = message

                    // Qualifiers are stored before the status is derived. The status and the
                    // command action code come together from the response code plus reason, and a
                    // null reason is passed as "".
                    setQualifierIfNeeded(qualifier)
                    val rce = authTransactionStatus.toResponseCodeEnum()
                    val (tse, cac) = TransactionParseUtil.getTransactionStatusAndCommandActionCode(
                        rce,
                        reason ?: ""
                    )
                    transactionObject.transactionStatus = tse
                    transactionObject.commandActionCode = cac

                    // Runs after the status is assigned, because setBalanceIfNeeded checks the new
                    // status for approval.
                    setBalanceIfNeeded(accountBalance)
                    setCardBrandNameIfNeeded(cardBrandName)

                    // The success path releases the latch directly and leaves authThrowable
                    // unchanged.
                    doneExecution.countDown()
                }
            }
        }

        /**
         * Any failure is rewrapped as UnknownHostException carrying only the original message; the
         * original exception type and stack trace are not kept.
         */
        private fun onError(throwable: Throwable) {
            setAuthThrowableAndFreeThread(UnknownHostException(throwable.message))
        }

        /**
         * Releases the waiter without recording an error, so authThrowable and the transaction
         * status keep their earlier values.
         */
        private fun onAbort() {
            doneExecution.countDown()
        }

        /**
         * Stores the throwable before counting down, so a thread woken by the latch already sees
         * it.
         */
        private fun setAuthThrowableAndFreeThread(authThrowable: Throwable) {
            this.authThrowable = authThrowable
            doneExecution.countDown()
        }

        /**
         * The balance is copied only for the TICKET, ALELO, SODEXO and VR brands, and only when
         * the new status is APPROVED; otherwise the transaction's balance is left as it was.
         */
        private fun setBalanceIfNeeded(balance: String?) {
            with(transactionObject) {
                if (cardBrand.isTicket() && transactionStatus.hasApproval()) {
                    this.balance = balance
                }
            }
        }

        /**
         * A null or empty name leaves the transaction's cardBrandName untouched. Otherwise it is
         * uppercased with Locale.ROOT, so "visa" becomes "VISA" whatever the device locale is.
         */
        private fun setCardBrandNameIfNeeded(cardBrandName: String?) {
            var maybeCardBrandName = cardBrandName
            if (maybeCardBrandName.isNullOrEmpty()) return
            maybeCardBrandName = maybeCardBrandName.uppercase(Locale.ROOT)
            transactionObject.cardBrandName = maybeCardBrandName
        }

        /**
         * Splits on ';' and adds each piece in order, keeping empty pieces: "A;B" adds "A" and
         * "B", while "A;" adds "A" and "". A null value adds nothing.
         */
        private fun setQualifierIfNeeded(qualifiers: String?) {
            if (qualifiers != null) {
                val qualifiersArray = qualifiers.split(';').toTypedArray()
                for (qualifier in qualifiersArray) {
                    transactionObject.addQualifier(qualifier)
                }
            }
        }

        private fun CardBrandEnum.isTicket(): Boolean = when (this) {
            CardBrandEnum.TICKET, CardBrandEnum.ALELO,
            CardBrandEnum.SODEXO, CardBrandEnum.VR -> true
            else -> false
        }

        private fun TransactionStatusEnum.hasApproval(): Boolean = when (this) {
            TransactionStatusEnum.APPROVED -> true
            else -> false
        }

        /**
         * These adapters match the SDK's callback signatures and discard the send event argument.
         */
        fun getOnCompleteProvider(): (result: Result, paymentSendEvent: PaymentSendEvent) -> Unit {
            return { result: Result, _ -> onComplete(result) }
        }

        fun getOnErrorProvider(): (throwable: Throwable, paymentSendEvent: PaymentSendEvent) -> Unit {
            return { throwable: Throwable, _ -> onError(throwable) }
        }

        fun getOnAbortProvider(): (paymentSendEvent: PaymentSendEvent) -> Unit {
            return { _ -> onAbort() }
        }

        /**
         * Maps card data captured by the POS device into a payment request. An entry mode or
         * authentication method outside the listed cases throws IllegalStateException through
         * error().
         */
        fun fromPosDataToPaymentRequestMapper(paymentInfo: PaymentInfo): PaymentApiRequest {
            //AuthenticationData
            val eme = when (paymentInfo.cardEntryMode) {
                CardInfo.CaptureModeEnum.PICC_MAG -> EntryModeEnum.PICC_MAG
                CardInfo.CaptureModeEnum.PICC -> EntryModeEnum.PICC
                CardInfo.CaptureModeEnum.MAG -> EntryModeEnum.MAG
                CardInfo.CaptureModeEnum.ICC -> EntryModeEnum.ICC
                else -> error("UNKNOWN CardEntryMode")
            }

            val ame = when (paymentInfo.authMethodEnum) {
                AuthMethodEnum.BYPASS -> AuthenticationMethodEnum.BYPASS
                AuthMethodEnum.SIGNATURE -> AuthenticationMethodEnum.SIGNATURE_CAPTURE
                AuthMethodEnum.ON_DEVICE,
                AuthMethodEnum.OFFLINE -> AuthenticationMethodEnum.OFFLINE_PIN
                AuthMethodEnum.ONLINE -> AuthenticationMethodEnum.ONLINE_PIN
                else -> error("Invalid AuthenticationModeEnum: ${paymentInfo.authMethodEnum.name}")
            }

            // For online PIN, the KSN is split into characters 0–9 as keyDerivationId and 10–19 as
            // encryptedKey, and the encrypted PIN is attached; this expects a KSN of at least 20
            // characters. For other methods the whole KSN goes into keyDerivationId, and key and
            // data are "". For example, "AAAAAAAAAABBBBBBBBBB" splits into "AAAAAAAAAA" and
            // "BBBBBBBBBB".
            val isOnlinePin = ame == AuthenticationMethodEnum.ONLINE_PIN
            val cte = ContentTypeEnum.EncryptedData
            val ksnFirstPart = if (isOnlinePin) paymentInfo.ksn?.substring(0, 10) ?: "" else paymentInfo.ksn ?: ""
            val ksnSecondPart = if (isOnlinePin) paymentInfo.ksn?.substring(10, 20) ?: "" else ""
            val encryptedPin = if (isOnlinePin) paymentInfo.encryptedPin ?: "" else ""
            val encryptionData = EncryptionData(
                encryptionContentType = cte,
                keyDerivationId = ksnFirstPart,
                encryptedKey = ksnSecondPart,
                encryptedData = encryptedPin
            )
            val authenticationData = AuthenticationData(authenticationMode = ame, encryptionData = encryptionData)

            //TransactionDetail
            val idFromBase = transactionObject.idFromBase
            val isFallbackTransaction = transactionObject.isFallbackTransaction
            val typeOfTransactionEnum = transactionObject.typeOfTransactionEnum
            val amount = transactionObject.amount
            val initiatorTransactionKey = transactionObject.initiatorTransactionKey
            // A None instalment type sends 0 parcels whatever installmentsCount holds.
            // withInterest is true only for the Issuer type.
            val instalmentCount = if (paymentInfo.instalmentTypeEnum == InstalmentTypeEnum.None) 0 else paymentInfo.installmentsCount
            val instalmentIssuer = paymentInfo.instalmentTypeEnum == InstalmentTypeEnum.Issuer
            val instalmentData = InstalmentData(instalmentCount, instalmentIssuer)
            val cardBrand = transactionObject.cardBrand
            val transactionDetail = TransactionDetail(
                idFromBase = idFromBase,
                isFallbackTransaction = isFallbackTransaction,
                typeOfTransactionEnum = typeOfTransactionEnum,
                amount = amount,
                initiatorTransactionKey = initiatorTransactionKey,
                transactionReference = "",
                instalmentData = instalmentData,
                cardBrand = cardBrand
            )

            //PaymentRequestData
            val cardPan = paymentInfo.cardPan ?: ""
            val cardExpireDate = paymentInfo.cardExpireDate ?: ""
            val cardSequenceNumber = paymentInfo.cardSequenceNumber ?: ""
            val cardHolderName = paymentInfo.cardHolderName ?: ""
            val iccRelatedData = paymentInfo.iccRelatedData
            val cvv = paymentInfo.cvv
            val track1 = paymentInfo.cardTrack1Data ?: ""
            val track2 = paymentInfo.cardTrack2Data ?: ""
            val track3 = paymentInfo.cardTrack3Data ?: ""
            val magStripeData = MagStripeData(cvv = cvv, track1 = track1, track2 = track2, track3 = track3)
            val iccData = IccData(track2Data = paymentInfo.cardTrack2Data, iccRelatedData = iccRelatedData)
            val paymentRequestData = PaymentRequestData(
                pan = cardPan,
                expiryDate = cardExpireDate,
                sequenceNumber = cardSequenceNumber,
                cardHolderName = cardHolderName,
                cardDataEntryMode = eme,
                magStripeData = magStripeData,
                iccData = iccData,
                authenticationData = authenticationData,
                transactionDetail = transactionDetail
            )

            // May return null; each device field below then falls back to "".
            val posData = selveTixDevice.getSelveTixDeviceInfo()

            val subMerchantInfo = SubMerchantInfo(
                city = transactionObject.subMerchantCity,
                postalAddress = transactionObject.subMerchantPostalAddress,
                streetName = transactionObject.subMerchantAddress,
                taxIdentificationNumber = transactionObject.subMerchantTaxIdentificationNumber,
                registeredIdentifier = transactionObject.subMerchantRegisteredIdentifier,
                merchantCategoryCode = transactionObject.subMerchantCategoryCode,
                legalName = transactionObject.subMerchantLegalName,
                taxIdentificationType = transactionObject.subMerchantTaxIdentificationType,
                phone = transactionObject.subMerchantPhoneNumber,
                countryCode = transactionObject.subMerchantCountryCode,
                state = transactionObject.subMerchantState,
                neighborhood = transactionObject.subMerchantNeighborhood,
                siteUrl = transactionObject.subMerchantSiteUrl,
                email = transactionObject.subMerchantEmail,
                buildingNumber = transactionObject.subMerchantBuildingNumber,
                paymentGatewayId = transactionObject.subMerchantPaymentGatewayId,
            )

            val merchantInfo = MerchantData(
                transactionObject.shortName ?: "", // name in stone register
                transactionObject.saleAffiliationKey ?: ""
            )

            val clientAppInfo = getClientAppInfo()
            //DeviceInfo
            val deviceInfo = stone.providers.model.auth.payment.DeviceInfo(
                sdkVersion = buildVersion,
                mobileDataInfo = MobileDataInfo(),
                null,
                null,
                null,
                networkUsage = NetworkUsage(),
                null,
                manufacturer = posData?.manufacturerName ?: "",
                model = posData?.fullDeviceName ?: "",
                serialNumber = posData?.serialNumber ?: "",
                platformVersion = "",
                osVersion = posData?.firmwareVersion ?: "",
            )

            //Payment
            return PaymentApiRequest(
                paymentRequestData = paymentRequestData,
                clientAppInfo = clientAppInfo,
                subMerchantInfo = subMerchantInfo,
                deviceInfo = deviceInfo,
                merchantData = merchantInfo,
                isDelayedCapture = !transactionObject.isCapture
            )
        }

        /**
         * The name is shortened so that name plus version fit in 33 characters: a 5-character
         * version leaves room for 28 name characters. The package name keeps its last 35
         * characters. A version longer than 33 characters makes the take count negative, which
         * take rejects with IllegalArgumentException.
         */
        private fun getClientAppInfo(): ClientAppInfo {
            val maxLengthShortName = MAX_SHORTNAME_SIZE - clientAppVersionName.length

            return ClientAppInfo(
                name = clientAppName.take(maxLengthShortName),
                identification = clientPackageName.takeLast(MAX_IDENTIFICATION_SIZE),
                version = clientAppVersionName
            )
        }

        /**
         * "NONE" maps to None and "MCHT" to Merchant. Every other value, including null, maps to
         * Issuer.
         */
        private val PaymentInfo.instalmentTypeEnum: InstalmentTypeEnum
            get() = when (installmentsType) {
                "NONE" -> InstalmentTypeEnum.None
                "MCHT" -> InstalmentTypeEnum.Merchant
                else -> InstalmentTypeEnum.Issuer
            }

        /**
         * Builds the same request type from pinpad command responses. Every transaction field here
         * comes from the transactionObject parameter, which shadows the Payment's own
         * transactionObject.
         */
        fun fromPinpadDataToPaymentApiRequestMapper(
            pinpadObject: PinpadObject,
            gcr: GcrResponseCommand?,
            goc: GocResponseCommand?,
            gpn: GpnResponseCommand?,
            transactionObject: TransactionObject
        ): PaymentApiRequest {

            // The PIN block and KSN come from goc only when it reports online PIN; otherwise they
            // come from gpn, so goc wins when both qualify.
            val decryptedPinBlk: String? = when {
                goc != null && goc.isPinOnline -> goc.decryptedPinBlk
                gpn != null -> gpn.decryptedPinBlk
                else -> null
            }

            val decryptedKeySerialNumber: String? = when {
                goc != null && goc.isPinOnline -> goc.decryptedKeySerialNumber
                gpn != null -> gpn.decryptedKeySerialNumber
                else -> null
            }

            // Online PIN is chosen when either the KSN or the PIN block is non-empty. OFFLINE_PIN
            // is chosen only when both are null or empty, which includes the case where neither
            // goc nor gpn is given.
            val ame = when {
                decryptedKeySerialNumber.isNullOrEmpty() -> {
                    when {
                        decryptedPinBlk.isNullOrEmpty() -> AuthenticationMethodEnum.OFFLINE_PIN
                        else -> AuthenticationMethodEnum.ONLINE_PIN
                    }
                }
                else -> AuthenticationMethodEnum.ONLINE_PIN
            }

            // A missing card read ends here with an unknown entry mode
            val eme = when (gcr?.entryMode) {
                EntryMode.MAGNETIC_STRIPE -> EntryModeEnum.MAG
                EntryMode.CONTACTLESS_MAG -> EntryModeEnum.PICC_MAG
                EntryMode.CHIP_N_PIN -> EntryModeEnum.ICC
                EntryMode.CONTACTLESS -> EntryModeEnum.PICC
                else -> error("UNKNOWN CardEntryMode")
            }

            // Encryption data is attached only for online PIN and is null otherwise.
            // keyDerivationId takes up to the first 10 KSN characters, and encryptedKey takes
            // characters 10–19 only when the KSN has at least 20. A 15-character KSN therefore
            // yields its first 10 characters and "".
            val encryptionData = when (ame) {
                AuthenticationMethodEnum.ONLINE_PIN -> {
                    EncryptionData(
                        encryptionContentType = ContentTypeEnum.EncryptedData,
                        keyDerivationId = decryptedKeySerialNumber?.take(10) ?: "",
                        encryptedKey = ((decryptedKeySerialNumber?.length ?: 0) >= 20).let {
                            if (it) decryptedKeySerialNumber?.substring(
                                10,
                                20
                            ) ?: ""
                            else ""
                        },
                        encryptedData = decryptedPinBlk ?: "",
                    )
                }
                else -> null
            }

            val cardPan = gcr?.decryptedPanCard ?: ""
            val cardExpireDate = gcr?.decryptedExpirationDate ?: ""
            // The sequence number is read from the transaction, not from the card read response.
            val cardSequenceNumber = transactionObject.cardSequenceNumber
            val cardHolderName = gcr.cardHolderName ?: ""

            // Tracks lose leading and trailing characters at or below space, which covers
            // whitespace and control characters. A null track becomes "".
            val cardFirstTrack = gcr?.decryptedFirstTrack.validateTrackData()
            val cardSecondTrack = gcr?.decryptedSecondTrack.validateTrackData()
            val cardThirdTrack = gcr?.decryptedThirdTrack.validateTrackData()

            // The ICC block carries the same trimmed second track as the magnetic stripe block.
            val iccTrack = gcr?.decryptedSecondTrack.validateTrackData()
            val iccData = goc?.decryptedEmvData ?: ""

            val magStripeData = MagStripeData(
                track1 = cardFirstTrack,
                track2 = cardSecondTrack,
                track3 = cardThirdTrack
            )

            val icData = IccData(
                track2Data = iccTrack,
                iccRelatedData = iccData
            )

            val authData = AuthenticationData(
                authenticationMode = ame,
                encryptionData = encryptionData
            )

            // A single payment is sent as 0 parcels; any other count, for example 3, is sent
            // unchanged.
            val instalmentsData = InstalmentData(
                numberOfParcels = if (transactionObject.instalmentTransaction.count == 1)
                    0 else transactionObject.instalmentTransaction.count,
                withInterest = transactionObject.instalmentTransaction.interest
            )

            val transactionDetail = stone.providers.model.auth.payment.TransactionDetail(
                idFromBase = transactionObject.idFromBase,
                isFallbackTransaction = transactionObject.isFallbackTransaction,
                typeOfTransactionEnum = transactionObject.typeOfTransactionEnum,
                amount = transactionObject.amount,
                initiatorTransactionKey = transactionObject.initiatorTransactionKey,
                transactionReference = "",
                instalmentData = instalmentsData,
                cardBrand = transactionObject.cardBrand
            )

            val paymentRequestData = stone.providers.model.auth.payment.PaymentRequestData(
                pan = cardPan,
                expiryDate = cardExpireDate,
                sequenceNumber = cardSequenceNumber,
                cardHolderName = cardHolderName,
                cardDataEntryMode = eme,
                magStripeData = magStripeData,
                iccData = icData,
                authenticationData = authData,
                transactionDetail = transactionDetail
            )

            val clientAppInfo = getClientAppInfo()

            val subMerchantInfo = SubMerchantInfo(
                city = transactionObject.subMerchantCity,
                postalAddress = transactionObject.subMerchantPostalAddress,
                streetName = transactionObject.subMerchantAddress,
                taxIdentificationNumber = transactionObject.subMerchantTaxIdentificationNumber,
                registeredIdentifier = transactionObject.subMerchantRegisteredIdentifier,
                merchantCategoryCode = transactionObject.subMerchantCategoryCode,
                legalName =  transactionObject.subMerchantLegalName,
                taxIdentificationType = transactionObject.subMerchantTaxIdentificationType,
                phone = transactionObject.subMerchantPhoneNumber,
                countryCode = transactionObject.subMerchantCountryCode,
                state = transactionObject.subMerchantState,
                neighborhood = transactionObject.subMerchantNeighborhood,
                siteUrl = transactionObject.subMerchantSiteUrl,
                email = transactionObject.subMerchantEmail,
                buildingNumber = transactionObject.subMerchantBuildingNumber,
                paymentGatewayId = transactionObject.subMerchantPaymentGatewayId
            )

            val merchantInfo = MerchantData(
                transactionObject.shortName ?: "", // name in stone register
                transactionObject.saleAffiliationKey ?: ""
            )

            // Configuration Info
            val sdkVersionAndSpec =
                "${android.os.Build.VERSION.SDK_INT}|${pinpadObject.specificationVersion}"
            // Unlike the POS mapper, device fields come from the pinpad object, and a trailing
            // positional false is passed.
            val deviceInfo = stone.providers.model.auth.payment.DeviceInfo(
                sdkVersion = buildVersion,
                mobileDataInfo = MobileDataInfo(),
                null,
                null,
                null,
                networkUsage = NetworkUsage(),
                null,
                manufacturer = pinpadObject.manufacter ?: "",
                model = pinpadObject.simpleName ?: "",
                serialNumber = pinpadObject.serialNumber ?: "",
                platformVersion = pinpadObject.specificationVersion ?: "",
                osVersion = sdkVersionAndSpec,
                false
            )

            return PaymentApiRequest(
                paymentRequestData = paymentRequestData,
                clientAppInfo = clientAppInfo,
                subMerchantInfo = subMerchantInfo,
                deviceInfo = deviceInfo,
                merchantData = merchantInfo,
                isDelayedCapture = !transactionObject.isCapture
            )
        }

        /**
         * Trims by comparing each character to ' ', which also removes control characters that
         * String.trim() without arguments would not match.
         */
        private fun String?.validateTrackData(): String {
            return this?.trim { it <= ' ' } ?: ""
        }

    }

    /**
     * Handles cancellation of an existing transaction; results land in responseCodeEnum and
     * actionCode on success.
     */
    open inner class Cancellation {

        /**
         * Holds the responseReason of the last successful cancellation reply; error and abort
         * replies leave it unchanged.
         */
        var actionCode: String? = null

        fun getOnCompleteProvider(): (result: CancellationResult, cancellationSendEvent: CancellationSendEvent) -> Unit {
            return { result, _ -> onComplete(result) }
        }

        fun getOnErrorProvider(): (throwable: Throwable, cancellationSendEvent: CancellationSendEvent) -> Unit {
            return { throwable, _ -> onError(throwable) }
        }

        fun getOnAbortProvider(): (cancellationSendEvent: CancellationSendEvent) -> Unit {
            return { _ -> onAbort() }
        }

        /**
         * An Error reply is only logged, so responseCodeEnum keeps its previous value or stays
         * uninitialized. A Success maps all four statuses: TECHNICAL_ERROR and NO_RSPN_TAG both
         * become TechnicalError.
         */
        private fun onComplete(result: CancellationResult) {
            when (result) {
                is CancellationResult.Error -> {
                    logger.error(tag, "${result.reason} : ${result.additionalInfo}")
                    doneExecution.countDown()
                }
                else -> {
                    val cancelData = (result as CancellationResult.Success).cancelData
                    responseCodeEnum = cancelData.cancelTransactionStatus.let {
                        when (it) {
                            CancelTransactionStatus.APPROVED -> ResponseCodeEnum.Approved
                            CancelTransactionStatus.DECLINED -> ResponseCodeEnum.Declined
                            CancelTransactionStatus.TECHNICAL_ERROR,
                            CancelTransactionStatus.NO_RSPN_TAG -> ResponseCodeEnum.TechnicalError
                        }
                    }

                    actionCode = cancelData.responseReason
                    doneExecution.countDown()
                }
            }
        }

        private fun onError(throwable: Throwable) {
            logger.error(tag, throwable.message, throwable)
            doneExecution.countDown()
        }

        private fun onAbort() {
            doneExecution.countDown()
        }

        /**
         * Throws ParseException when the transaction's date and time do not fit the shared
         * pattern. The request always sets isCapture to true and sends "" when there is no
         * acquirer transaction key.
         */
        @Throws(ParseException::class)
        fun fromTransactionObjectToCancellationApiRequest(transactionObject: TransactionObject): CancellationApiRequest {
            // The device type is checked on the global Stone device, while the serial and
            // manufacturer come from this provider's selveTixDevice. The third field repeats the
            // manufacturer name. Non-POS devices report "Mobile" with the build manufacturer and
            // model.
            val deviceInfo = when (Stone.getSelveTixDevice().isSelveTix()) {
                true -> DeviceInfo(
                    selveTixDevice.getSelveTixDeviceInfo()?.serialNumber ?: "",
                    selveTixDevice.getSelveTixDeviceInfo()?.manufacturerName ?: "",
                    selveTixDevice.getSelveTixDeviceInfo()?.manufacturerName ?: ""
                )
                false -> DeviceInfo(
                    "Mobile",
                    Build.MANUFACTURER,
                    Build.MODEL,
                )
            }
            val merchantInfo =
                MerchantInfo(id = transactionObject.saleAffiliationKey ?: "")
            val transactionInfo = TransactionInfo(
                transactionKey = transactionObject.acquirerTransactionKey
                    ?: "",
                initiatorTransactionKey = transactionObject.initiatorTransactionKey,
                isCapture = true,
                amount = transactionObject.amount,
                transactionDateTime = dateFormat.parse(transactionObject.date + "T" + transactionObject.time)
            )
            return CancellationApiRequest(
                deviceInfoData = deviceInfo,
                merchantInfoData = merchantInfo,
                transactionInfoData = transactionInfo
            )
        }
    }

    open inner class Reversion {

        /**
         * The transaction is captured in the lambda so that the reply can update its status and
         * cancellation date.
         */
        fun getOnCompleteProvider(transaction: TransactionObject): (result: CancellationResult, cancellationSendEvent: CancellationSendEvent) -> Unit {
            return { result, _ -> onComplete(result, transaction) }
        }

        fun getOnErrorProvider(): (throwable: Throwable, cancellationSendEvent: CancellationSendEvent) -> Unit {
            return { throwable, _ -> onError(throwable) }
        }

        fun getOnAbortProvider(): (cancellationSendEvent: CancellationSendEvent) -> Unit {
            return { _ -> onAbort() }
        }

        /**
         * Matches on the status name as a string. APPROVED marks the transaction REVERSED and
         * stamps the cancellation date. TECHNICAL_ERROR sets success to false. NO_RSPN_TAG matches
         * no branch, so nothing changes except the latch.
         */
        private fun onComplete(result: CancellationResult, transaction: TransactionObject) {
            when (result) {
                is CancellationResult.Error -> {
                    logger.error(tag, "${result.reason} : ${result.additionalInfo}")
                    doneExecution.countDown()
                }
                else -> {
                    val cancelData = (result as CancellationResult.Success).cancelData
                    when (cancelData.cancelTransactionStatus.name) {
                        "APPROVED" -> {
                            transaction.cancellationDate = DateUtils().now()
                            transaction.transactionStatus = TransactionStatusEnum.REVERSED
                        }
                        "TECHNICAL_ERROR" -> {
                            success = false
                        }
                        "DECLINED" -> {
                            // A decline with reason 9114 or 9102 counts as reversed only after 10
                            // or more recorded tries. With a count of 9 nothing is changed, and
                            // success is not cleared either; with a count of 10 the transaction
                            // becomes REVERSED. Any other decline reason sets success to false.
                            when (cancelData.responseReason) {
                                NOT_FOUND_TRANSACTION_CODE, INVALID_TRANSACTION_CODE -> {
                                    if (transactionRepository!!.getReversionTryCount(transaction) >= 10) {
                                        transaction.cancellationDate = DateUtils().now()
                                        transaction.transactionStatus =
                                            TransactionStatusEnum.REVERSED
                                    }
                                }
                                else -> {
                                    success = false
                                }
                            }
                        }
                    }
                    doneExecution.countDown()
                }
            }
        }

        private fun onError(throwable: Throwable) {
            logger.error(tag, throwable.message, throwable)
            doneExecution.countDown()
        }

        private fun onAbort() {
            doneExecution.countDown()
        }

        @JvmOverloads
        @Throws(ParseException::class)
        fun fromTransactionObjectToReversionApiRequest(
            transactionObject: TransactionObject,
            reason: CancellationReason = CancellationReason.SUSPECTED_MALFUNCTION
        ): ReversionApiRequest {
            // The device info uses the same selection as the cancellation request: the global
            // device decides the type, while this provider's device supplies the fields.
            val deviceInfo = when (Stone.getSelveTixDevice().isSelveTix()) {
                true -> stone.providers.model.auth.revert.DeviceInfo(
                    selveTixDevice.getSelveTixDeviceInfo()?.serialNumber ?: "",
                    selveTixDevice.getSelveTixDeviceInfo()?.manufacturerName ?: "",
                    selveTixDevice.getSelveTixDeviceInfo()?.manufacturerName ?: ""
                )
                false -> stone.providers.model.auth.revert.DeviceInfo(
                    "Mobile",
                    Build.MANUFACTURER,
                    Build.MODEL,
                )
            }
            // Reversions are always sent with onlineTransaction set to true.
            val transactionInfo = stone.providers.model.auth.revert.TransactionInfo(
                initiatorTransactionKey = transactionObject.initiatorTransactionKey,
                onlineTransaction = true,
                transactionAmount = transactionObject.amount,
                dateTime = dateFormat.parse(transactionObject.date + "T" + transactionObject.time)
            )
            val merchantInfo =
                stone.providers.model.auth.revert.MerchantInfo(saleAffiliationKey = transactionObject.saleAffiliationKey ?: "")
            return ReversionApiRequest(
                transactionInfo = transactionInfo,
                merchantInfo = merchantInfo,
                deviceInfo = deviceInfo,
                cancellationReason = reason
            )
        }
    }

    /**
     * Handles delayed capture of an authorized transaction; the only result it writes is
     * responseCodeEnum.
     */
    open inner class Capture {

        fun getOnCompleteProvider(): (result: CaptureResult, captureSendEvent: CaptureSendEvent) -> Unit {
            return { result, _ -> onComplete(result) }
        }

        fun getOnErrorProvider(): (throwable: Throwable, captureSendEvent: CaptureSendEvent) -> Unit {
            return { throwable, _ -> onError(throwable) }
        }

        fun getOnAbortProvider(): (captureSendEvent: CaptureSendEvent) -> Unit {
            return { _ -> onAbort() }
        }

        /**
         * As in Cancellation, an Error reply is only logged and leaves responseCodeEnum untouched.
         * A success maps TECHNICAL_ERROR and NO_RSPN_TAG to TechnicalError.
         */
        private fun onComplete(result: CaptureResult) {
            when (result) {
                is CaptureResult.Error -> {
                    logger.error(tag, "${result.reason} : ${result.additionalInfo}")
                    doneExecution.countDown()
                }
                else -> {
                    responseCodeEnum = (result as CaptureResult.Success).captureData.captureTransactionStatus.let {
                        when (it) {
                            CaptureTransactionStatus.APPROVED -> ResponseCodeEnum.Approved
                            CaptureTransactionStatus.DECLINED -> ResponseCodeEnum.Declined
                            CaptureTransactionStatus.TECHNICAL_ERROR,
                            CaptureTransactionStatus.NO_RSPN_TAG -> ResponseCodeEnum.TechnicalError
                        }
                    }

                    doneExecution.countDown()
                }
            }
        }

        private fun onAbort() {
            doneExecution.countDown()
        }

        private fun onError(throwable: Throwable) {
            logger.error(tag, throwable.message, throwable)
            doneExecution.countDown()
        }

        /**
         * Protected, so only subclasses of Capture can build the request. The acquirer key is used
         * when present; otherwise the initiator key identifies the transaction.
         */
        protected fun fromTransactionObjectToCaptureApiRequest(transactionObject: TransactionObject): CaptureApiRequest {
            val merchantInfo =
                stone.providers.model.auth.capture.MerchantInfo(transactionObject.saleAffiliationKey ?: "")
            val transactionInfo = stone.providers.model.auth.capture.TransactionInfo(
                transactionKey = transactionObject.acquirerTransactionKey
                    ?: transactionObject.initiatorTransactionKey,
                amount = transactionObject.amount
            )
            return CaptureApiRequest(merchantInfoData = merchantInfo, transactionInfoData = transactionInfo)
        }

    }

}
