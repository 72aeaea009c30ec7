/*
 * Presents one payment request's card, authentication, transaction, instalment, device, app and
 * merchant data through the API request interfaces by implementing all of them in a single object.
 * Section accessors such as card, transaction and pinPadInfo return this object itself, while the
 * optional sections return it only when the matching source data is present and null otherwise.
 * The getters inside an optional section throw IllegalStateException when that data is absent, so
 * callers should reach them through the section accessor after a null check. Internal enums are
 * translated case by case into their API counterparts, and the instant payment types are rejected.
 */
package stone.providers.model.auth.payment

import br.com.calnolio.sdk.android.auth.payment.domain.model.request.ApiAppInfo
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.ApiEncryptionContentTypeEnum
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.ApiEncryptionData
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.ApiMerchantInfo
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.ApiPinPadInfo
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.ApiRequest
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.ApiSponsoredMerchantInfo
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.card.ApiAuthenticationModeEnum
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.card.ApiCard
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.card.ApiEntryModeEnum
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.card.ApiIccData
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.card.ApiMagStripeData
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.transaction.ApiInstalment
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.transaction.ApiTransaction
import br.com.calnolio.sdk.android.auth.payment.domain.model.request.transaction.ApiTransactionTypeEnum

import stone.application.enums.TypeOfTransactionEnum
import stone.application.xml.enums.ContentTypeEnum

data class PaymentApiRequest(
    private val paymentRequestData: PaymentRequestData,
    private val clientAppInfo: ClientAppInfo,
    private val subMerchantInfo: SubMerchantInfo?,
    private val deviceInfo: DeviceInfo,
    private val merchantData: MerchantData,
    private val isDelayedCapture: Boolean
) : ApiRequest, ApiCard, ApiEncryptionData, ApiTransaction, ApiInstalment,
    ApiPinPadInfo, ApiMagStripeData, ApiIccData {

    override val card get() = this

    /**
     * Non-null only when encryption data exists, which guards encryptionContentType,
     * keyDerivationId, encryptedKey and encryptedData below; each of those throws if read while
     * this is null.
     */
    override val encryptionData get() =
        if (paymentRequestData.authenticationData.encryptionData != null) this else null

    override val transaction get() = this

    override val pinPadInfo get() = this

    /**
     * These unchecked casts require the supplied objects to already implement the API interfaces;
     * otherwise reading the property throws ClassCastException.
     */
    override val appInfo get() = clientAppInfo as ApiAppInfo

    override val merchantInfo get() = merchantData as ApiMerchantInfo

    /**
     * The nullable target type lets a missing sub-merchant pass through as null instead of failing
     * the cast.
     */
    override val sponsoredMerchantInfo get() = subMerchantInfo as ApiSponsoredMerchantInfo?

    override val platformName get() = (if (deviceInfo.isPos) {
        // The device kind picks the prefix, then the SDK version is appended, so a POS with
        // sdkVersion 4.0 yields "POS-ANDROID|SDK v4.0" and any other device yields "PINPAD|SDK
        // v4.0".
        POS_PLATFORM_NAME
    } else {
        PINPAD_PLATFORM_NAME
    }) + "|SDK v${deviceInfo.sdkVersion}"

    override val pan get() = paymentRequestData.pan

    override val expiryDate get() = paymentRequestData.expiryDate

    override val sequenceNumber get() = paymentRequestData.sequenceNumber

    override val cardHolderName get() = paymentRequestData.cardHolderName

    /**
     * The when lists every entry mode and has no else branch, so adding a constant to
     * EntryModeEnum stops this from compiling until a mapping is added.
     */
    override val entryMode get() = when (paymentRequestData.cardDataEntryMode) {
        EntryModeEnum.ICC -> ApiEntryModeEnum.ICC
        EntryModeEnum.PICC -> ApiEntryModeEnum.PICC
        EntryModeEnum.MAG -> ApiEntryModeEnum.MAG
        EntryModeEnum.PICC_MAG -> ApiEntryModeEnum.PICC_MAG
    }

    override val magStripeData get() =
        if (paymentRequestData.magStripeData != null) this else null

    override val iccData get() =
        if (paymentRequestData.iccData != null) this else null

    override val authenticationMode get() = when (paymentRequestData.authenticationData.authenticationMode) {
        AuthenticationMethodEnum.BYPASS -> ApiAuthenticationModeEnum.BYPASS
        AuthenticationMethodEnum.OFFLINE_PIN -> ApiAuthenticationModeEnum.OFFLINE_PIN
        AuthenticationMethodEnum.ONLINE_PIN -> ApiAuthenticationModeEnum.ONLINE_PIN
        AuthenticationMethodEnum.PAPER_SIGNATURE -> ApiAuthenticationModeEnum.PAPER_SIGNATURE
        AuthenticationMethodEnum.SIGNATURE_CAPTURE -> ApiAuthenticationModeEnum.SIGNATURE_CAPTURE
    }

    /**
     * The null branch covers requests without encryption data; the safe call turns that case into
     * an explicit exception here.
     */
    override val encryptionContentType get() = when (paymentRequestData.authenticationData.encryptionData?.encryptionContentType) {
        ContentTypeEnum.PlainData -> ApiEncryptionContentTypeEnum.PLAIN_DATA
        ContentTypeEnum.SignedData -> ApiEncryptionContentTypeEnum.SIGNED_DATA
        ContentTypeEnum.EnvelopedData -> ApiEncryptionContentTypeEnum.ENVELOPE_DATA
        ContentTypeEnum.DigestedData -> ApiEncryptionContentTypeEnum.DIGESTED_DATA
        ContentTypeEnum.EncryptedData -> ApiEncryptionContentTypeEnum.ENCRYPTED_DATA
        ContentTypeEnum.AuthenticatedData -> ApiEncryptionContentTypeEnum.AUTHENTICATED_DATA
        null -> throw IllegalStateException("Encryption Data can't be null")
    }

    override val keyDerivationId get() =
        paymentRequestData.authenticationData.encryptionData?.keyDerivationId
            ?: throw IllegalStateException("Encryption Data can't be null")

    override val encryptedKey get() =
        paymentRequestData.authenticationData.encryptionData?.encryptedKey
            ?: throw IllegalStateException("Encryption Data can't be null")

    override val encryptedData get() =
        paymentRequestData.authenticationData.encryptionData?.encryptedData
            ?: throw IllegalStateException("Encryption Data can't be null")

    override val isFallbackEnabled get() =
        paymentRequestData.transactionDetail.isFallbackTransaction

    /**
     * Only debit, credit and voucher map to an API type; PIX and instant payments throw, so such
     * transactions cannot be sent through this request.
     */
    override val transactionType get() = when (paymentRequestData.transactionDetail.typeOfTransactionEnum) {
        TypeOfTransactionEnum.DEBIT -> ApiTransactionTypeEnum.DEBIT
        TypeOfTransactionEnum.CREDIT -> ApiTransactionTypeEnum.CREDIT
        TypeOfTransactionEnum.VOUCHER -> ApiTransactionTypeEnum.VOUCHER
        TypeOfTransactionEnum.PIX, TypeOfTransactionEnum.INSTANT_PAYMENT -> throw IllegalStateException(
            "Instant payment not supported for this API"
        )
    }

    override val amount get() =
        paymentRequestData.transactionDetail.amount

    override val initiatorId get() =
        paymentRequestData.transactionDetail.initiatorTransactionKey

    override val orderId get() =
        paymentRequestData.transactionDetail.transactionReference

    /**
     * Non-null only when instalment data exists; total and hasInterest throw if read without it.
     */
    override val installment get() =
        if (paymentRequestData.transactionDetail.instalmentData != null) this else null

    /**
     * Inverts the constructor flag: a delayed-capture request sends isToCapture false, and an
     * immediate one sends true.
     */
    override val isToCapture: Boolean get() = !isDelayedCapture

    /**
     * Only non-POS devices report a channel, "MPOS"; POS requests send null.
     */
    override val transactionChannel: String? get() =
        if (!deviceInfo.isPos) PINPAD_TRANSACTION_CHANNEL else null

    override val total: Int get() =
        paymentRequestData.transactionDetail.instalmentData?.numberOfParcels
            ?: throw IllegalStateException("InstalmentData can't be null")

    override fun hasInterest(): Boolean =
        paymentRequestData.transactionDetail.instalmentData?.withInterest
            ?: throw IllegalStateException("InstalmentData can't be null")

    override val manufacturer get() = deviceInfo.manufacturer

    override val model get() = deviceInfo.model

    override val serialNumber get() = deviceInfo.serialNumber

    override val versionNumber get() =  deviceInfo.osVersion

    /**
     * Unlike the track getters, this stays nullable, so a missing mag stripe simply yields no
     * security code rather than an exception.
     */
    override val securityCode get() = paymentRequestData.magStripeData?.cvv

    /**
     * Throws whenever the elvis receives null, including when magStripeData is absent; read the
     * tracks only after magStripeData has returned non-null.
     */
    override val magTrack1: String get() = paymentRequestData.magStripeData?.track1
        ?: throw IllegalStateException("MagStripeData can't be null")

    override val magTrack2: String get() = paymentRequestData.magStripeData?.track2
        ?: throw IllegalStateException("MagStripeData can't be null")

    override val magTrack3: String get() = paymentRequestData.magStripeData?.track3
        ?: throw IllegalStateException("MagStripeData can't be null")

    /**
     * Same guard for chip data: both ICC getters throw unless iccData is present, which the
     * iccData accessor checks first.
     */
    override val iccTrack2: String get() = paymentRequestData.iccData?.track2Data
        ?: throw IllegalStateException("IccData can't be null")

    override val emvData: String get() = paymentRequestData.iccData?.iccRelatedData
        ?: throw IllegalStateException("IccData can't be null")

    /**
     * Fixed strings used for the platform name prefix and the transaction channel.
     */
    companion object {
        private const val PINPAD_TRANSACTION_CHANNEL = "MPOS"
        private const val POS_PLATFORM_NAME = "POS-ANDROID"
        private const val PINPAD_PLATFORM_NAME = "PINPAD"
    }
}
