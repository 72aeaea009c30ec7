/*
 * Builds the request objects for card authorisation, completion advice and cancellation, which
 * XmlUtils can then serialize to XML. Each create method takes a fresh root object, fills nested
 * header, environment and transaction objects, and returns the tree without sending it.
 * Authorisation draws on three pinpad command responses, a TransactionObject and a PinpadObject;
 * completion and cancellation rely only on a stored TransactionObject. Private helpers turn the
 * SDK's card type codes, transaction types and instalment choices into protocol enums, and throw
 * RuntimeException on values they do not cover. The class keeps no state between calls apart from
 * fixed version strings, so calls may come in any order.
 */
package stone.providers

import android.os.Build

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

import kotlin.ReplaceWith

import stone.application.enums.CancellationReasonEnum
import stone.application.enums.InstalmentTransactionEnum
import stone.application.xml.classes.AcceptorAuthorisationRequest
import stone.application.xml.classes.AcceptorAuthorisationRequestData
import stone.application.xml.classes.AcceptorCancellationAdvice
import stone.application.xml.classes.AcceptorCancellationAdviceData
import stone.application.xml.classes.AcceptorCompletionAdvice
import stone.application.xml.classes.AcceptorCompletionAdviceData
import stone.application.xml.classes.AuthenticationData
import stone.application.xml.classes.AuthorisationRequestData
import stone.application.xml.classes.CancellationAdviceData
import stone.application.xml.classes.CardData
import stone.application.xml.classes.CardSecurityCodeData
import stone.application.xml.classes.CardholderIdentificationData
import stone.application.xml.classes.CardholderOnLinePINData
import stone.application.xml.classes.CompletionAdviceData
import stone.application.xml.classes.ContextData
import stone.application.xml.classes.EncryptedContentData
import stone.application.xml.classes.EncryptedPINBlockData
import stone.application.xml.classes.EnvelopedDataData
import stone.application.xml.classes.Enviroment
import stone.application.xml.classes.GenericIdentification
import stone.application.xml.classes.Header
import stone.application.xml.classes.KekData
import stone.application.xml.classes.KekIdentificationData
import stone.application.xml.classes.MerchantData
import stone.application.xml.classes.OriginalTransactionData
import stone.application.xml.classes.PaymentContextData
import stone.application.xml.classes.PlainCardData
import stone.application.xml.classes.PoiData
import stone.application.xml.classes.RecipientData
import stone.application.xml.classes.RecurringTransactionData
import stone.application.xml.classes.SaleContextData
import stone.application.xml.classes.SponsoredMerchant
import stone.application.xml.classes.TrackData
import stone.application.xml.classes.TransactionData
import stone.application.xml.classes.TransactionDetailsData
import stone.application.xml.classes.TransactionIdentificationData
import stone.application.xml.enums.AccountTypeEnum
import stone.application.xml.enums.AuthenticationMethodCodeEnum
import stone.application.xml.enums.ContentTypeEnum
import stone.application.xml.enums.InstalmentTypeEnum
import stone.application.xml.enums.MessageFunctionCodeEnum
import stone.application.xml.enums.PoiCardDataReadingCodeEnum
import stone.application.xml.enums.TransactionChannelCodeEnum
import stone.application.xml.enums.TransactionTypeEnum
import stone.database.transaction.TransactionObject
import stone.providers.commands.gcr.GcrResponseCommand
import stone.providers.commands.goc.GocResponseCommand
import stone.providers.commands.gpn.GpnResponseCommand
import stone.utils.LogUtils
import stone.utils.PinpadObject
import stone.utils.Stone
import stone.utils.StringUtils
import stone.utils.XmlUtils
import stone.utils.extensions.decryptedPanCard
import stone.utils.extensions.decryptedExpirationDate
import stone.utils.extensions.decryptedFirstTrack
import stone.utils.extensions.decryptedSecondTrack
import stone.utils.extensions.decryptedThirdTrack
import stone.utils.extensions.decryptedPinBlk
import stone.utils.extensions.decryptedKeySerialNumber
import stone.utils.extensions.decryptedEmvData
import stone.utils.extensions.decrypt
import stone.utils.extensions.cancellationReason

/**
 * Open with protected helpers, so subclasses can build related messages from the same card, PIN
 * and device pieces.
 */
open class XmlBuilder {

    /**
     * Currency code put in every transaction's details; the cancellation request writes the same
     * value as a literal rather than reading this field.
     */
    private val currency: Int = 986
    /**
     * Used as the POI identification in cancellation requests; it is a protected var, so
     * subclasses may replace it before building.
     */
    protected var sdkVersion = "Android=" + Stone.getSdkVersion()
    /**
     * Sent as poi.systemName in authorisation requests, while cancellation requests send the
     * longer getAndroidBuildValues string instead.
     */
    val systemName = "Android " + Stone.getSdkVersion()


    /**
     * Only passes the call on to XmlUtils; it is kept so that existing callers still compile.
     */
    @Deprecated("Use stone.utils.XmlUtils", ReplaceWith("XmlUtils.deserializeXml(classArray, xml)",
            "stone.utils.XmlUtils"))
    fun deserializeXml(classArray: Array<Class<*>>, xml: String): Any {
        return XmlUtils.deserializeXml(classArray, xml)
    }

    @Deprecated("Use stone.utils.XmlUtils", ReplaceWith("XmlUtils.serializeObject(classArray," +
            " objectToSerialize)", "stone.utils.XmlUtils"))
    fun serializeObject(classArray: Array<Class<*>>, objectToSerialize: Any): String {
        return XmlUtils.serializeObject(classArray, objectToSerialize)
    }

    /**
     * Rebuilds the completion advice from stored fields only: the stored date and time, the
     * original reference and the acquirer key link it to the authorised transaction, and no new
     * identifiers are generated.
     */
    fun createAcceptorCompletionAdviceRequest(transaction: TransactionObject): AcceptorCompletionAdvice {
        val acceptor = AcceptorCompletionAdvice()

        acceptor.data = AcceptorCompletionAdviceData()
        val header = Header()
        header.protocolVersion = "2.0"
        header.messageFunction = MessageFunctionCodeEnum.CompletionAdvice

        val adviceData = CompletionAdviceData()
        adviceData.environment = Enviroment()
        adviceData.environment.merchant = MerchantData()
        adviceData.environment.merchant.identification = GenericIdentification()
        adviceData.environment.merchant.identification.Identification = transaction.saleAffiliationKey

        adviceData.transaction = TransactionData()
        adviceData.transaction.transactionIdentification = TransactionIdentificationData()
        // Stored date and time are joined with a literal "T", so their stored formats set the wire
        // format; nothing here reformats them.
        adviceData.transaction.transactionIdentification.transactionDateTime = transaction.date + "T" + transaction.time
        adviceData.transaction.transactionIdentification.transactionReference = transaction.transactionReference
        adviceData.transaction.originalTransaction = OriginalTransactionData()
        adviceData.transaction.originalTransaction.acquirerTransactionKey = transaction.acquirerTransactionKey
        adviceData.transaction.transactionDetails = TransactionDetailsData()
        adviceData.transaction.transactionDetails.currency = currency
        adviceData.transaction.transactionDetails.totalAmount = transaction.amount
        acceptor.data.header = header
        acceptor.data.completionAdviceData = adviceData

        return acceptor
    }

    /**
     * Fills the authorisation tree from card data in gcrResponseCommand, optional PIN and EMV data
     * from the goc or gpn response, merchant and sub-merchant fields from transactionObject and
     * device data from pinpadObject. It gets a new random transaction reference and the current
     * time on every call, so repeated calls never produce identical requests.
     */
    fun createAuthorisationRequest(
            clientAppName: String,
            clientAppVersionName: String,
            gcrResponseCommand: GcrResponseCommand,
            gocResponseCommand: GocResponseCommand?,
            gpnResponseCommand: GpnResponseCommand?,
            transactionObject: TransactionObject,
            pinpadObject: PinpadObject): AcceptorAuthorisationRequest {

        val acceptor = AcceptorAuthorisationRequest()
        // yyyy-MM pattern, used only as the fallback expiry date when the card response has no
        // expiration date.
        val sdf = SimpleDateFormat("yyyy-MM", Locale.getDefault())

        val initiatingParty = GenericIdentification()
        // take() cuts the app name to 35 characters; shorter names pass through unchanged.
        initiatingParty.shortName = clientAppName.take(MAX_SHORTNAME_SIZE)
        initiatingParty.identification = clientAppVersionName

        acceptor.data = AcceptorAuthorisationRequestData()
        acceptor.data.header = Header()
        acceptor.data.header.messageFunction = MessageFunctionCodeEnum.AuthorisationRequest
        acceptor.data.header.protocolVersion = "2.0"
        acceptor.data.header.InitiatingParty = initiatingParty

        acceptor.data.authorisationRequest = AuthorisationRequestData()
        acceptor.data.authorisationRequest.context = ContextData()
        acceptor.data.authorisationRequest.contextData.paymentContext = PaymentContextData()
        // Throws RuntimeException for any card type code getCardType does not map, so an unknown
        // read method aborts the whole build.
        acceptor.data.authorisationRequest.contextData.paymentContext.cardDataEntryMode = getCardType(gcrResponseCommand.cardType)
        acceptor.data.authorisationRequest.contextData.paymentContext.transactionChannel = TransactionChannelCodeEnum.MobilePOS
        acceptor.data.authorisationRequest.contextData.paymentContext.fallbackIndicator = transactionObject.isFallbackTransaction

        val commons = SaleContextData()
        commons.sponsoredMerchant = SponsoredMerchant()
        commons.sponsoredMerchant.city = transactionObject.subMerchantCity
        commons.sponsoredMerchant.postalAddress = transactionObject.subMerchantPostalAddress
        commons.sponsoredMerchant.streetName = transactionObject.subMerchantAddress
        commons.sponsoredMerchant.registeredIdentifier = transactionObject.subMerchantRegisteredIdentifier
        commons.sponsoredMerchant.taxIdentificationNumber = transactionObject.subMerchantTaxIdentificationNumber
        acceptor.data.authorisationRequest.contextData.saleContext = commons

        acceptor.data.authorisationRequest.environment = Enviroment()
        acceptor.data.authorisationRequest.environment.card = CardData()
        acceptor.data.authorisationRequest.environment.card.plainCardData = PlainCardData()
        acceptor.data.authorisationRequest.environment.card.plainCardData.pan =
                gcrResponseCommand.decryptedPanCard
        // The null check is on the encrypted expirationDate field; only when it is present is the
        // decrypted value formatted.
        if (gcrResponseCommand.expirationDate != null) {
            acceptor.data.authorisationRequest.environment.card.plainCardData.expiryDate =
                    StringUtils.formatExpirateDate(gcrResponseCommand.decryptedExpirationDate)
        } else {
            // With no card expiry, the current year and month in the default locale are sent
            // instead, for example 2024-05 for a call made in May 2024.
            acceptor.data.authorisationRequest.environment.card.plainCardData.expiryDate =
                    sdf.format(Date())
        }

        // Each track is trimmed, and only non-blank tracks are appended with their number 1, 2 or
        // 3, so trackData can hold zero to three entries in track order.
        var dataTrack = gcrResponseCommand.decryptedFirstTrack?.trim()
        if (!dataTrack.isNullOrEmpty()) {
            acceptor.data.authorisationRequest.environment.card.plainCardData.trackData.add(
                    createTrackData(1, gcrResponseCommand.firstTrack?.decrypt()!!.trim()))
        }

        dataTrack = gcrResponseCommand.decryptedSecondTrack?.trim()
        if (dataTrack?.isNotEmpty() == true) {
            acceptor.data.authorisationRequest.environment.card.plainCardData.trackData.add(
                    createTrackData(2, dataTrack))
        }

        dataTrack = gcrResponseCommand.decryptedThirdTrack?.trim()
        if (dataTrack?.isNotEmpty() == true) {
            acceptor.data.authorisationRequest.environment.card.plainCardData.trackData.add(
                    createTrackData(3, dataTrack))
        }

        // The goc response wins whenever it is present: if it is not online PIN, the gpn response
        // is ignored and both values stay null, which produces an OfflinePIN authentication below.
        var pin: String? = null
        var keySerialNumber: String? = null
        when {
            gocResponseCommand != null -> if (gocResponseCommand.isPinOnline) {
                pin = gocResponseCommand.decryptedPinBlk
                keySerialNumber = gocResponseCommand.decryptedKeySerialNumber
            }
            gpnResponseCommand != null -> {
                pin = gpnResponseCommand.decryptedPinBlk
                keySerialNumber = gpnResponseCommand.decryptedKeySerialNumber
            }
        }
        acceptor.data.authorisationRequest.environment.cardholderIdentification =
                generateCardholderIdentificationData(pin, keySerialNumber)

        acceptor.data.authorisationRequest.environment.merchant = MerchantData()
        acceptor.data.authorisationRequest.environment.merchant.identification =
                GenericIdentification()
        acceptor.data.authorisationRequest.environment.merchant.identification.identification =
                transactionObject.saleAffiliationKey
        acceptor.data.authorisationRequest.environment.merchant.identification.shortName =
                transactionObject.shortName
        acceptor.data.authorisationRequest.environment.poi = PoiData()
        acceptor.data.authorisationRequest.environment.poi.systemName = systemName
        // Safe calls mean these component fields are set only if PoiData already holds component,
        // status and identification objects; otherwise the assignments are silently skipped.
        acceptor.data.authorisationRequest.environment.poi.component?.status?.status =
                "PINPAD-" + pinpadObject.applicationVersion + "|ANDROID-" +
                        Build.VERSION.RELEASE + "|BC-" + pinpadObject.specificationVersion
        acceptor.data.authorisationRequest.environment.poi.component?.identification?.providerIdentification =
                pinpadObject.manufacter
        acceptor.data.authorisationRequest.environment.poi.component?.identification?.identification =
                pinpadObject.simpleName
        acceptor.data.authorisationRequest.environment.poi.component?.identification?.serialNumber =
                pinpadObject.serialNumber
        acceptor.data.authorisationRequest.transaction = TransactionData()
        // The !! throws NullPointerException if the capture flag was never set on the transaction.
        acceptor.data.authorisationRequest.transaction.transactionCapture = transactionObject.isCapture!!
        acceptor.data.authorisationRequest.transaction.merchantCategoryCode =
                transactionObject.subMerchantCategoryCode
        // A stored initiator key is reused; otherwise a new one is generated, and it can be an
        // empty string if generation fails.
        acceptor.data.authorisationRequest.transaction.initiatorTransactionIdentification =
                if (transactionObject.initiatorTransactionKey == null) {
                    initrTxIdGenerator()
                } else {
                    transactionObject.initiatorTransactionKey
                }

        // Maps by enum constant name, so valueOf throws IllegalArgumentException when
        // TransactionTypeEnum has no constant with that name; getAccountType then rejects types
        // other than debit, voucher and credit.
        val transactionEnum = TransactionTypeEnum.valueOf(transactionObject.typeOfTransaction.name)
        acceptor.data.authorisationRequest.transaction.transactionDetails = TransactionDetailsData()
        acceptor.data.authorisationRequest.transaction.transactionDetails.accountType =
                getAccountType(transactionEnum)
        acceptor.data.authorisationRequest.transaction.transactionDetails.currency = currency

        // EMV data comes only from the goc response; gpn-only or magnetic-stripe flows send null
        // iccRelatedData.
        var emvData: String? = null
        if (gocResponseCommand != null) {
            emvData = gocResponseCommand.decryptedEmvData
        }
        // A card security code is attached only when the CVV is non-null and non-empty.
        if (transactionObject.cvv?.isNotEmpty() == true) {
            val cardSecurityCodeData = CardSecurityCodeData()
            cardSecurityCodeData.cscValue = transactionObject.cvv
            acceptor.data.authorisationRequest.environment.card.plainCardData.cardSecurityCode =
                    cardSecurityCodeData
        }
        acceptor.data.authorisationRequest.transaction.transactionDetails.iccRelatedData =
                emvData
        acceptor.data.authorisationRequest.transaction.transactionDetails.totalAmount =
                transactionObject.amount
        acceptor.data.authorisationRequest.transaction.transactionDetails.recurringTransaction =
                RecurringTransactionData()
        // Type and count both derive from the instalment enum's ordinal, for example ordinal 5
        // gives Merchant with 6 payments and ordinal 12 gives Issuer with 2.
        acceptor.data.authorisationRequest.transaction.transactionDetails.recurringTransaction.instalmentType =
                getTypeOfInstallment(transactionObject.instalmentTransaction)
        acceptor.data.authorisationRequest.transaction.transactionDetails.recurringTransaction.totalNumberOfPayments =
                getNumberOfInstalments(transactionObject.instalmentTransaction)

        acceptor.data.authorisationRequest.transaction.transactionIdentification =
                TransactionIdentificationData()
        // Date and hour are formatted from separate Date() instances and joined with "T".
        acceptor.data.authorisationRequest.transaction.transactionIdentification.transactionDateTime =
                Stone.FORMAT_DATE.format(Date()) + "T" + Stone.FORMAT_HOUR.format(Date())
        // A random UUID with its hyphens removed, so always 32 hex characters.
        acceptor.data.authorisationRequest.transaction.transactionIdentification.transactionReference =
                UUID.randomUUID().toString().replace("-", "")

        // The card sequence number is sent only for chip flows that produced a goc response.
        if (gocResponseCommand != null) {
            acceptor.data.authorisationRequest.environment.card.plainCardData.cardSequenceNumber =
                    transactionObject.cardSequenceNumber
        }
        return acceptor
    }

    /**
     * Builds the cancellation request from the stored transaction, pointing back to the original
     * either by acquirer key or by initiator key, never both.
     */
    fun createCancellationRequest(transactionObject: TransactionObject): AcceptorCancellationAdvice {
        val advice = AcceptorCancellationAdvice()
        advice.data = AcceptorCancellationAdviceData()
        advice.data.header = Header()
        advice.data.header.messageFunction = MessageFunctionCodeEnum.CancellationRequest
        advice.data.header.protocolVersion = "2.0"

        advice.data.acceptorCancellationAdvice = CancellationAdviceData()
        advice.data.acceptorCancellationAdvice.environment = Enviroment()
        advice.data.acceptorCancellationAdvice.environment.merchant = MerchantData()
        advice.data.acceptorCancellationAdvice.environment.merchant.identification =
                GenericIdentification()
        advice.data.acceptorCancellationAdvice.environment.merchant.identification.identification =
                transactionObject.saleAffiliationKey
        advice.data.acceptorCancellationAdvice.transaction = TransactionData()
        advice.data.acceptorCancellationAdvice.transaction.transactionCapture = true
        advice.data.acceptorCancellationAdvice.transaction.originalTransaction =
                OriginalTransactionData()
        advice.data.acceptorCancellationAdvice.environment.poi = PoiData()
        // Cancellation sends the full device description string as systemName, unlike
        // authorisation, which uses the systemName field.
        advice.data.acceptorCancellationAdvice.environment.poi.systemName = getAndroidBuildValues(transactionObject.pinpadUsed)

        val identificationData = GenericIdentification()
        identificationData.identification = sdkVersion
        advice.data.acceptorCancellationAdvice.environment.poi.identification = identificationData

        // When the acquirer key is missing, the initiator key is used to find the original; if
        // both are null, the original transaction carries no key.
        if (transactionObject.acquirerTransactionKey == null) {
            advice.data.acceptorCancellationAdvice.transaction.originalTransaction.initiatorTransactionIdentification =
                    transactionObject.initiatorTransactionKey
        } else {
            advice.data.acceptorCancellationAdvice.transaction.originalTransaction.acquirerTransactionKey =
                    transactionObject.acquirerTransactionKey
        }
        advice.data.acceptorCancellationAdvice.transaction.transactionDetails =
                TransactionDetailsData()
        // Same value as the currency field, written as a literal here.
        advice.data.acceptorCancellationAdvice.transaction.transactionDetails.currency = 986
        advice.data.acceptorCancellationAdvice.transaction.transactionDetails.totalAmount =
                transactionObject.amount
        // The reason is derived from the transaction status, and the field is left unset when no
        // reason maps.
        val cancellationReasonEnum: CancellationReasonEnum? = transactionObject.transactionStatus.cancellationReason
        if (cancellationReasonEnum != null) {
            advice.data.acceptorCancellationAdvice.transaction.transactionDetails.cancellationReason =
                    cancellationReasonEnum
        }
        advice.data.acceptorCancellationAdvice.transaction.transactionIdentification =
                TransactionIdentificationData()
        // Reuses the original stored date and time and reference, not the time of cancelling.
        advice.data.acceptorCancellationAdvice.transaction.transactionIdentification.transactionDateTime =
                transactionObject.date + "T" + transactionObject.time

        advice.data.acceptorCancellationAdvice.transaction.transactionIdentification.transactionReference =
                transactionObject.transactionReference
        return advice
    }

    // ordinals 1..11 are merchant instalments of 2 to 12 payments; later ones are issuer instalments
    private fun getNumberOfInstalments(instalmentTransactionEnum: InstalmentTransactionEnum): Int {
        // The result depends on the declaration order of InstalmentTransactionEnum, so inserting
        // or reordering constants changes payment counts.
        val instalments: Int = when (instalmentTransactionEnum.ordinal) {
            0 -> {
                0
            }
            in 1..11 -> {
                // For example ordinal 1 gives 2 payments and ordinal 11 gives 12.
                instalmentTransactionEnum.ordinal + 1
            }
            else -> {
                // For example ordinal 12 gives 2 payments and ordinal 22 gives 12.
                instalmentTransactionEnum.ordinal - 10
            }
        }

        return instalments
    }

    /**
     * Uses the same ordinal ranges as getNumberOfInstalments, so both must change together to keep
     * type and count consistent.
     */
    private fun getTypeOfInstallment(instalmentTransactionEnum: InstalmentTransactionEnum): InstalmentTypeEnum {
        val type: InstalmentTypeEnum = when (instalmentTransactionEnum.ordinal) {
            0 -> {
                InstalmentTypeEnum.None
            }
            in 1..11 -> {
                InstalmentTypeEnum.Merchant
            }
            else -> {
                InstalmentTypeEnum.Issuer
            }
        }

        return type
    }

    /**
     * Debit and voucher map to a checking account and credit to a credit card account; any other
     * type throws, which aborts createAuthorisationRequest.
     */
    private fun getAccountType(transactionType: TransactionTypeEnum): AccountTypeEnum {
        val accountType: AccountTypeEnum = when (transactionType) {
            TransactionTypeEnum.DEBIT, TransactionTypeEnum.DEBIT_ONLY, TransactionTypeEnum.VOUCHER -> {
                AccountTypeEnum.Checking
            }
            TransactionTypeEnum.CREDIT, TransactionTypeEnum.CREDIT_ONLY -> {
                AccountTypeEnum.CreditCard
            }
            else -> {
                throw RuntimeException("Unknown AccountType: $transactionType")
            }
        }
        return accountType
    }

    /**
     * Puts the PIN block in the encrypted content and splits the key serial number into two fixed
     * slices for the key fields.
     */
    private fun createEncryptedPINBlockData(pin: String, keySerialNumber: String?): EncryptedPINBlockData {
        val encryptedPINBlock = EncryptedPINBlockData()
        encryptedPINBlock.contentType = ContentTypeEnum.EncryptedData
        encryptedPINBlock.envelopedData = EnvelopedDataData()
        encryptedPINBlock.envelopedData.encryptedContent = EncryptedContentData()
        encryptedPINBlock.envelopedData.encryptedContent.encryptedData = pin
        encryptedPINBlock.envelopedData.recipient = RecipientData()
        encryptedPINBlock.envelopedData.recipient.kek = KekData()
        // Characters 10 to 19 go to encryptedKey and characters 0 to 9 to
        // derivationIdentification; a serial shorter than 20 characters makes substring throw
        // StringIndexOutOfBoundsException, and a null serial leaves both fields null.
        encryptedPINBlock.envelopedData.recipient.kek.encryptedKey = keySerialNumber?.substring(10, 20)
        encryptedPINBlock.envelopedData.recipient.kek.kekIdentification =
                KekIdentificationData()
        encryptedPINBlock.envelopedData.recipient.kek.kekIdentification.derivationIdentification =
                keySerialNumber?.substring(0, 10)
        return encryptedPINBlock
    }

    /**
     * Chooses the authentication method from whether PIN data exists: both null means OfflinePIN,
     * anything else means OnLinePIN with an encrypted PIN block.
     */
    protected fun generateCardholderIdentificationData(pin: String?, keySerialNumber: String?): CardholderIdentificationData {
        val cardholderIdentification = CardholderIdentificationData()
        cardholderIdentification.authentication = AuthenticationData()
        // If only the key serial number is non-null, the else branch runs and pin!! throws
        // NullPointerException, so a serial number must never come without a PIN.
        if (keySerialNumber == null && pin == null) {
            cardholderIdentification.authentication.authenticationMethod =
                    AuthenticationMethodCodeEnum.OfflinePIN
        } else {
            cardholderIdentification.authentication.authenticationMethod =
                    AuthenticationMethodCodeEnum.OnLinePIN
            cardholderIdentification.authentication.cardholderOnLinePIN =
                    CardholderOnLinePINData()
            cardholderIdentification.authentication.cardholderOnLinePIN.encryptedPINBlock =
                    this.createEncryptedPINBlockData(pin!!, keySerialNumber)
        }

        return cardholderIdentification
    }

    /**
     * Builds through the two-argument overload and then overwrites the method, so the PIN block is
     * still attached whenever PIN data exists, and the same null rules apply.
     */
    protected fun generateCardholderIdentificationData(pin: String?, keySerialNumber: String?, authenticationMethodEnum: AuthenticationMethodCodeEnum): CardholderIdentificationData {
        val cardholderIdentification = generateCardholderIdentificationData(pin, keySerialNumber)

        cardholderIdentification.authentication.authenticationMethod = authenticationMethodEnum

        return cardholderIdentification
    }

    /**
     * Wraps one track value with its number; callers trim and skip blank tracks first.
     */
    protected fun createTrackData(trackNumber: Int, trackValue: String): TrackData {
        val trackData = TrackData()
        trackData.trackNumber = trackNumber
        trackData.trackValue = trackValue
        return trackData
    }

    // pinpad card type codes: 0 magnetic stripe, 3 chip, 5 contactless, 6 EMV contactless
    private fun getCardType(type: Int): PoiCardDataReadingCodeEnum {
        val code: PoiCardDataReadingCodeEnum = when (type) {
            3 -> {
                PoiCardDataReadingCodeEnum.ICC
            }
            0 -> {
                PoiCardDataReadingCodeEnum.MagneticStripe
            }
            5 -> {
                PoiCardDataReadingCodeEnum.Contactless
            }
            6 -> {
                PoiCardDataReadingCodeEnum.EMVContactless
            }
            else -> {
                // Any code other than 0, 3, 5 or 6 throws here, which stops the authorisation
                // build.
                throw RuntimeException("CardType desconhecido: $type")
            }
        }
        return code
    }

    /**
     * Produces pipe-separated key=value pairs, for example
     * AppName=<app>|OS=<release>|Api=<level>|Device=<brand>|Model=<model>|Serial=<serial>|Pinpad=<pinpad>.
     */
    protected fun getAndroidBuildValues(pinpad: String?): String {
        val value = StringBuilder(100)
        value.append("AppName=").append(Stone.getAppName())
        value.append("|OS=").append(Build.VERSION.RELEASE)
        value.append("|Api=").append(Build.VERSION.SDK_INT)
        value.append("|Device=").append(Build.BRAND)
        value.append("|Model=").append(Build.MODEL)
        value.append("|Serial=").append(Stone.getSelveTixDevice().getSelveTixSerialNumber())
        // The trailing separator is appended even when pinpad is null, so the string then ends
        // with "|".
        value.append("|")
        if (pinpad != null) {
            value.append("Pinpad=").append(pinpad)
        }
        return value.toString()
    }

    /**
     * Turns a null sequence number into an empty string and returns any other value unchanged.
     */
    protected fun validateSequenceNumber(cardSequenceNumber: String?): String {
        if (cardSequenceNumber != null) {
            return cardSequenceNumber
        }
        return ""
    }

    companion object {

        /**
         * Upper bound for the initiating party short name in authorisation requests.
         */
        private const val MAX_SHORTNAME_SIZE = 35
        private const val TAG = "XmlBuilder"

        /**
         * Gera o id da transação iniciadora a partir do pinpad conectado, do modelo do aparelho e do horário atual.
         */
        fun initrTxIdGenerator(): String =
                try {
                    // Joins the first listed pinpad's name (only when connected), the device model
                    // and the current epoch milliseconds with hyphens, then turns every space into
                    // a hyphen, for example pinpad "P 1" and model "Model X" at 123 ms give
                    // P-1-Model-X-123.
                    StringBuilder(128).apply {
                        if (Stone.isConnectedToPinpad()) {
                            append(Stone.getPinpadFromListAt(0).name).append("-")
                        }
                        append(Build.MODEL)
                        append("-")
                        append(System.currentTimeMillis())
                    }.toString().replace(Regex(" "), "-")
                } catch (e: Exception) {
                    // Any exception is logged and turned into an empty id, which the authorisation
                    // request then sends as its initiator identification.
                    LogUtils.loge(TAG, e.message, e)
                    ""
                }
    }
}
