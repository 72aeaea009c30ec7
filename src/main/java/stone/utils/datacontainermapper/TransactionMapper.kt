/*
 * Converts stored payment rows and SDK transaction objects into the data-container, receipt and
 * invoice models, and back. A Cursor row is read into a TransactionObject by
 * cursorToTransactionObject, using the tolerant reader getStringOrNull and the status and type
 * converters further down. That TransactionObject is then reshaped for other consumers:
 * toTransactionCommand and toDataContainerSubMerchantCommand feed the data container, and
 * toReceiptData feeds receipt printing. Status values cross between the two enums in both
 * directions, and several statuses collapse into one on the way. InstantPaymentObject is converted
 * separately into an Invoice.
 */
package stone.utils.datacontainermapper

import android.database.Cursor
import android.graphics.Bitmap
import android.os.Build
import android.util.Base64

import br.com.calnolio.selvetix.datacontainer.api.invoice.Customer
import br.com.calnolio.selvetix.datacontainer.api.invoice.InstantPayment
import br.com.calnolio.selvetix.datacontainer.api.invoice.Invoice
import br.com.calnolio.selvetix.datacontainer.api.merchant.SubMerchantCommand
import br.com.calnolio.selvetix.datacontainer.api.resolver.toDate
import br.com.calnolio.selvetix.datacontainer.api.transaction.Card
import br.com.calnolio.selvetix.datacontainer.api.transaction.CardHolder
import br.com.calnolio.selvetix.datacontainer.api.transaction.InstalmentType
import br.com.calnolio.selvetix.datacontainer.api.transaction.PaymentBusinessModel
import br.com.calnolio.selvetix.datacontainer.api.transaction.Status
import br.com.calnolio.selvetix.datacontainer.api.transaction.TransactionCommand
import br.com.calnolio.selvetix.datacontainer.api.transaction.VoucherType
import br.com.calnolio.sdk.android.owl.domain.model.ReceiptData
import br.com.calnolio.sdk.android.owl.domain.model.ReceiptType

import java.io.ByteArrayOutputStream
import java.util.Date

import stone.application.enums.InstalmentTransactionEnum
import stone.application.enums.TransactionStatusEnum
import stone.application.enums.TypeOfTransactionEnum
import stone.database.transaction.InstantPaymentObject
import stone.database.transaction.TransactionObject
import stone.user.Address
import stone.user.UserModel
import stone.utils.BuilderUtil
import stone.utils.Stone
import stone.utils.card.CardVerificationFactory

/**
 * Reads the row the cursor is currently positioned on, so the caller must move the cursor first.
 * The row must expose transaction, authorization, merchant, sub-merchant, invoice and customer
 * columns under these exact names.
 */
val cursorToTransactionObject: (Cursor) -> TransactionObject = { cursor ->
    val date = cursor.getString(cursor.getColumnIndex("transaction_date_time")).toDate()
    val typeOfTransaction = cursor.getStringOrNull(cursor.getColumnIndex("transaction_card_transaction_type"))?.toSdkTransactionType()
    val transactionObject = TransactionObject().apply {
        // Any field not backed by a column gets an empty string or null in this block. Those
        // values then take the fallback paths of the converters that read them.
        idFromBase = cursor.getInt(cursor.getColumnIndex("transaction_id"))
        amount = cursor.getStringOrNull(cursor.getColumnIndex("transaction_amount"))
        emailSent = cursor.getStringOrNull(cursor.getColumnIndex("transaction_cardholder_email"))
        timeToPassTransaction = ""

        initiatorTransactionKey = cursor.getStringOrNull(cursor.getColumnIndex("transaction_itk"))
        // For an instant payment the invoice payment order id stands in as the acquirer key. Card
        // payments use the authorization ATK instead.
        acquirerTransactionKey =if(typeOfTransaction == TypeOfTransactionEnum.INSTANT_PAYMENT) cursor.getStringOrNull(cursor
            .getColumnIndex("invoice_payment_order_id")) else cursor.getStringOrNull(cursor
            .getColumnIndex("authorization_atk"))
        // Instant payments take the holder name and number from the customer account. For example,
        // a payment with type INSTANT_PAYMENT stores customer_accountholder_number in
        // cardHolderNumber instead of a card PAN.
        cardHolderName = if (typeOfTransaction == TypeOfTransactionEnum.INSTANT_PAYMENT) cursor.getStringOrNull(cursor.getColumnIndex("customer_accountholder_name")) else cursor.getStringOrNull(cursor
            .getColumnIndex("transaction_cardholder_name"))
        cardHolderNumber =  if (typeOfTransaction == TypeOfTransactionEnum.INSTANT_PAYMENT) cursor.getStringOrNull(cursor.getColumnIndex("customer_accountholder_number")) else cursor.getStringOrNull(cursor
            .getColumnIndex("transaction_card_pan"))

        this.date = dateToDateString(date)
        time = dateToTimeString(date)

        aid = cursor.getStringOrNull(cursor.getColumnIndex("transaction_card_aid"))
        arcq = cursor.getStringOrNull(cursor.getColumnIndex("transaction_arqc"))
        authorizationCode = cursor.getStringOrNull(cursor.getColumnIndex("authorization_code"))
        iccRelatedData = ""
        transactionReference = cursor.getStringOrNull(cursor.getColumnIndex("transaction_reference"))
        actionCode = ""
        commandActionCode = ""
        pinpadUsed = cursor.getStringOrNull(cursor.getColumnIndex("transaction_pinpad_used"))
        saleAffiliationKey = cursor.getStringOrNull(cursor.getColumnIndex("merchant_sak"))
        cne = cursor.getStringOrNull(cursor.getColumnIndex("transaction_cardholder_name_extended"))
        cvm = cursor.getStringOrNull(cursor.getColumnIndex("transaction_card_cvm"))
        balance = cursor.getStringOrNull(cursor.getColumnIndex("transaction_card_account_balance"))
        serviceCode = cursor.getStringOrNull(cursor.getColumnIndex("transaction_card_service_code"))
        subMerchantCategoryCode = cursor.getStringOrNull(cursor.getColumnIndex("sub_merchant_mcc"))
        entryMode = cursor.getStringOrNull(cursor.getColumnIndex("transaction_card_entry_mode"))?.toSdkEntryMode()
        cardBrand = cursor.getInt(cursor.getColumnIndex("transaction_card_brand")).toSdkCardBrand()
        // The elvis applies only to the else branch. A card row with an empty brand name falls
        // back to the enum name of transaction_card_brand, while an instant payment with no
        // provider name stays null.
        cardBrandName = if (typeOfTransaction == TypeOfTransactionEnum.INSTANT_PAYMENT) cursor.getStringOrNull(cursor.getColumnIndex("customer_wallet_provider_name")) else cursor.getStringOrNull(cursor
            .getColumnIndex("transaction_card_brand_name")) ?: cursor.getInt(cursor.getColumnIndex("transaction_card_brand")).toSdkCardBrand().name
        // The raw brand integer is kept beside the enum from the line above, and
        // toTransactionCommand sends it on unchanged.
        cardBrandId = cursor.getInt(cursor.getColumnIndex("transaction_card_brand"))
        // Instalment type and count combine into a single enum here. The type column is parsed
        // again separately just below.
        instalmentTransaction = parseToSdkInstalmentTransaction(
            cursor.getString(cursor.getColumnIndex("transaction_instalment_type")),
                cursor.getInt(
                    cursor
                    .getColumnIndex("transaction_instalment_count")
                )
            )
        // toSdkTransactionStatus throws on any non-empty status name that Status does not define,
        // and nothing here catches it.
        transactionStatus = cursor.getStringOrNull(cursor.getColumnIndex("transaction_status"))?.toSdkTransactionStatus()

        instalmentType =
            cursor.getStringOrNull(cursor.getColumnIndex("transaction_instalment_type"))?.toSdkInstalmentType()
        // A case-insensitive "pix" invoice payment type overrides the card transaction type. For
        // example, a row typed INSTANT_PAYMENT with payment type "Pix" becomes PIX.
        setTypeOfTransaction(if(cursor.getStringOrNull(cursor
                .getColumnIndex("invoice_payment_type"))?.uppercase() == "PIX")
            TypeOfTransactionEnum.PIX else typeOfTransaction)
        signature = null
        cancellationDate = cursor
            .getStringOrNull(cursor.getColumnIndex("cancellation_date_time"))?.toDate()
        // Stored as an integer flag, and any positive value counts as captured.
        isCapture = cursor.getInt(cursor.getColumnIndex("transaction_is_captured")) > 0
        shortName = cursor.getStringOrNull(cursor.getColumnIndex("merchant_short_name"))
        subMerchantAddress = cursor.getStringOrNull(cursor.getColumnIndex("sub_merchant_complement"))
        // Merchant data comes from the row, except userPhone below.
        userModel = UserModel().apply {
            merchantName = cursor.getStringOrNull(cursor.getColumnIndex("merchant_display_name"))
            saleAffiliationKey = cursor.getStringOrNull(cursor.getColumnIndex("merchant_sak"))
            affiliationKey = cursor.getStringOrNull(cursor.getColumnIndex("merchant_affiliation_key"))
            merchantDocumentNumber = cursor.getStringOrNull(cursor.getColumnIndex("merchant_tax_identification_number"))
            merchantPassword = "1234"
            stoneCode = cursor.getStringOrNull(cursor.getColumnIndex("merchant_stone_code"))
            merchantAddress = Address().apply {
                street = cursor.getStringOrNull(cursor.getColumnIndex("merchant_street"))
                city = cursor.getStringOrNull(cursor.getColumnIndex("merchant_city"))
                // distric receives the merchant_state column, and toReceiptData prints it as the
                // receipt's line field.
                distric = cursor.getStringOrNull(cursor.getColumnIndex("merchant_state"))
                doorNumber = cursor.getStringOrNull(cursor.getColumnIndex("merchant_number"))
                neighborhood = cursor.getStringOrNull(cursor.getColumnIndex("merchant_neighborhood"))
            }
            // Describes the device running this code at read time, not the device that made the
            // transaction.
            userPhone.apply {
                merchantAndroidVersion = Build.VERSION.RELEASE
                merchantPhoneFactory = Build.MANUFACTURER
                merchantPhoneModel = Build.MODEL
            }
        }
        cvv = ""
        isFallbackTransaction = false
        subMerchantCity = cursor.getStringOrNull(cursor.getColumnIndex("sub_merchant_city"))
        subMerchantTaxIdentificationNumber =
            cursor.getStringOrNull(cursor.getColumnIndex("sub_merchant_tax_identification_number"))
        subMerchantRegisteredIdentifier =
            cursor.getStringOrNull(cursor.getColumnIndex("sub_merchant_registered_identifier"))
        subMerchantPostalAddress = cursor.getStringOrNull(cursor.getColumnIndex("sub_merchant_zip_code"))
        appLabel = cursor.getStringOrNull(cursor.getColumnIndex("transaction_card_app_label"))
        transAppSelectedInfo = null
        cardExpireDate = ""
        cardSequenceNumber = ""
        externalId = ""
        // Qualifiers are stored as a ';'-separated list
        cursor
            .getStringOrNull(cursor.getColumnIndex("transaction_qualifier"))?.split(";")
            ?.forEach { qualifier ->
                addQualifier(qualifier)
            }
    }
    transactionObject
}


/**
 * Reads only the id of the current row, for callers that need the key without building a full
 * object.
 */
val cursorToTransactionId: (Cursor) -> Int = { cursor ->
    cursor.getInt(cursor.getColumnIndex("transaction_id"))
}

/**
 * Returns null for a null bitmap. Otherwise it encodes the bitmap as PNG, where the quality
 * argument is ignored because PNG is lossless, and then as single-line Base64 because of NO_WRAP.
 */
fun Bitmap?.toBase64(): String? =
    if (this != null) {
        ByteArrayOutputStream().let { byteArrayOutputStream ->
            compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
            Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP)
        }
    } else null

/**
 * Builds the data-container command, replacing each missing optional value with an empty string,
 * zero or an UNKNOWN/NONE enum so the command holds no nulls apart from itk.
 */
fun TransactionObject.toTransactionCommand(): TransactionCommand {
    val captured = isCapture

    return TransactionCommand(
        amount = amount ?: "0",
        itk = initiatorTransactionKey,
        emailSent = "",
        isCapture = captured,
        pinpadUsed = pinpadUsed ?: "",
        instalmentCount = if (instalmentTransaction == InstalmentTransactionEnum.ONE_INSTALMENT) 0 else instalmentTransaction.count,
        instalmentType = instalmentType?.toDataContainerInstalmentType() ?: InstalmentType.NONE,
        arqc = this.arcq ?: "",
        date = date.run {
            // Falls back to the current moment when either the date or the time string is null or
            // empty, so the command never carries a missing date.
            if (!date.isNullOrEmpty() && !time.isNullOrEmpty()) {
                dateStringToDate(date, time)
            } else Date()
        },
        transactionReference = transactionReference ?: "",
        paymentBusinessModel = PaymentBusinessModel.FULL_ACQUIRER,
        qrCode = "",
        card = Card(
            pan = cardHolderNumber ?: "",
            aid = aid ?: "",
            appName = appLabel ?: "",
            balance = balance ?: "",
            cvm = cvm ?: "",
            cne = cne ?: "",
            cardHolder = CardHolder(emailSent ?: ""),
            cardholderName = this.cardHolderName ?: "",
            type = typeOfTransactionEnum.toDataContainerTransactionType(),
            voucherType = VoucherType.None,
            entryMode = entryMode?.toDataContainerEntryMode() ?: Card.EntryMode.UNKNOWN,
            serviceCode = serviceCode ?: "",
            cardBrandName = cardBrandName ?: "",
            cardBrandId = cardBrandId
        ),
        transactionStatus = transactionStatus?.toDataContainerStatus() ?: Status.UNKNOWN,
        stoneCode = this.userModel.stoneCode ?: "",
        subMerchantRegisteredIdentifier = subMerchantRegisteredIdentifier ?: "",
        listOfQualifiers = qualifiers.joinToString(";")
    )
}

/**
 * Only the address complement is filled, from subMerchantAddress, which the cursor mapper reads
 * from sub_merchant_complement. The other address parts are sent empty, and stoneCode is passed
 * through even when it is null.
 */
fun TransactionObject.toDataContainerSubMerchantCommand() = SubMerchantCommand(
    stoneCode = userModel.stoneCode,
    taxIdentificationNumber = subMerchantTaxIdentificationNumber ?: "",
    registeredIdentifier = subMerchantRegisteredIdentifier ?: "",
    categoryCode = subMerchantCategoryCode ?: "",
    address = br.com.calnolio.selvetix.datacontainer.api.merchant.Address(
        street = "",
        number = "",
        neighborhood = "",
        complement = subMerchantAddress ?: "",
        zipCode = "",
        city = "",
        state = ""
    )
)

/**
 * Formats the stored values as display strings for a receipt of the given type.
 */
fun TransactionObject.toReceiptData(receiptType: ReceiptType): ReceiptData {
    // The stored amount is in cents, so "1050" becomes "10.5". This local amount shadows the
    // property for the rest of the method.
    val amount = (amount.toInt() / 100.0).toString()
    val typeOfTransaction = BuilderUtil.getTypeOfTransaction(typeOfTransactionEnum)
    val cardBrand = cardBrand.name
    // Keeps at most the last 8 characters of the stored number. A shorter number is kept whole.
    val cardNumber = cardHolderNumber?.takeLast(8) ?: ""
    val merchantDocumentNumber = userModel.merchantDocumentNumber ?: ""
    val taxIdentificationType =
        (userModel.merchantDocumentNumber)?.toTaxIdentificationType()?.name ?: ""

    val selveTixDevice = Stone.getSelveTixDevice()
    // On a SelveTix device its own serial number is printed. On any other device the pinpad
    // identifier stored with the transaction is printed instead.
    val deviceSerialNumber = if (selveTixDevice.isSelveTix()) {
        selveTixDevice.getSelveTixSerialNumber()
    } else {
        pinpadUsed
    }
    val sdkVersion = Stone.getSdkVersion() ?: ""
    val cardHolderName = cardHolderName ?: ""
    val authorizationCode = authorizationCode ?: "N/A"
    val typeOfInstallment = BuilderUtil.getTypeOfInstallment(instalmentTransaction) ?: ""
    // Divides the already formatted amount, not the cents. For example, "10.5" over 3 instalments
    // gives "3.5", and a count of 0 would give "Infinity".
    val installmentAmount = (amount.toDouble() / instalmentTransaction.count).toString()
    val acquirerTransactionKey = acquirerTransactionKey ?: ""
    val appLabel = appLabel ?: ""
    val verification = CardVerificationFactory.getCardVerificationInstance(transactionObject = this)
    // The text is shown only when the card verification reports a PIN approval. Otherwise the
    // field is an empty string.
    val wasApprovedWithPin = if(verification.wasApprovedWithPin())
                                        "Aprovado com senha"
                              else ""
    val isSignatureNeeded = verification.isSignatureNeeded()
    val signature = signature.toBase64()
    val aid = aid
    val arcq = arcq
    // The two unnamed nulls fill the two parameters that follow currency in ReceiptData's
    // declaration order.
    return ReceiptData(
        merchantName = userModel.merchantName ?: "",
        line = userModel.merchantAddress.distric ?: "",
        column = userModel.merchantAddress.city ?: "",
        transactionDate = date ?: "",
        transactionTime = time ?: "",
        typeOfTransaction = typeOfTransaction,
        amount = amount,
        cardBrand = cardBrand,
        cardNumber = cardNumber,
        merchantDocumentNumber = merchantDocumentNumber,
        taxIdentificationType = taxIdentificationType,
        deviceSerialNumber = deviceSerialNumber,
        sdkVersion = sdkVersion,
        cardHolderName = cardHolderName,
        authorizationCode = authorizationCode,
        typeOfInstallment = typeOfInstallment,
        installmentAmount = installmentAmount,
        currency = "R$",
        null,
        null,
        receiptType = receiptType,
        acquirerTransactionKey = acquirerTransactionKey,
        appLabel = appLabel,
        wasApprovedWithPin = wasApprovedWithPin,
        isSignatureNeeded = isSignatureNeeded,
        signature = signature,
        aid = aid,
        arcq = arcq
    )
}

/**
 * Parses a data-container Status name. valueOf throws IllegalArgumentException for any other text,
 * including different letter case. DENIED becomes DECLINED, and PENDING_REVERSAL becomes
 * WITH_ERROR.
 */
fun String.toSdkTransactionStatus(): TransactionStatusEnum {
    return when (Status.valueOf(this)) {
        Status.APPROVED -> TransactionStatusEnum.APPROVED
        Status.DENIED -> TransactionStatusEnum.DECLINED
        Status.PENDING -> TransactionStatusEnum.PENDING
        Status.CANCELLED -> TransactionStatusEnum.CANCELLED
        Status.REVERSED -> TransactionStatusEnum.REVERSED
        Status.TECHNICAL_ERROR -> TransactionStatusEnum.TECHNICAL_ERROR
        Status.PENDING_REVERSAL -> TransactionStatusEnum.WITH_ERROR
        Status.UNKNOWN -> TransactionStatusEnum.UNKNOWN
    }
}

/**
 * Several SDK statuses collapse into one here: DECLINED and REJECTED both become DENIED, and
 * DECLINED_BY_CARD, WITH_ERROR and PENDING_REVERSAL all become PENDING_REVERSAL. A round trip
 * therefore returns PENDING_REVERSAL to PENDING_REVERSAL through WITH_ERROR. Because the when has
 * no else, adding an enum constant forces a new branch.
 */
fun TransactionStatusEnum.toDataContainerStatus(): Status {
    return when (this) {
        TransactionStatusEnum.APPROVED -> Status.APPROVED
        TransactionStatusEnum.DECLINED -> Status.DENIED
        TransactionStatusEnum.DECLINED_BY_CARD -> Status.PENDING_REVERSAL
        TransactionStatusEnum.CANCELLED -> Status.CANCELLED
        TransactionStatusEnum.REJECTED -> Status.DENIED
        TransactionStatusEnum.TECHNICAL_ERROR -> Status.TECHNICAL_ERROR
        TransactionStatusEnum.WITH_ERROR -> Status.PENDING_REVERSAL
        TransactionStatusEnum.UNKNOWN -> Status.UNKNOWN
        TransactionStatusEnum.PENDING_REVERSAL -> Status.PENDING_REVERSAL
        TransactionStatusEnum.PENDING -> Status.PENDING
        TransactionStatusEnum.REVERSED -> Status.REVERSED
    }
}

/**
 * Unlike toSdkTransactionStatus, this expects an SDK TransactionStatusEnum name, and it throws on
 * any other text.
 */
fun String.toDataContainerStatus(): Status {
    return TransactionStatusEnum.valueOf(this).toDataContainerStatus()
}

/**
 * Returns null instead of propagating any exception from the lookup, such as one raised for a
 * column name the cursor does not have.
 */
fun Cursor.getIntOrNull(columnName: String) = try {
    getInt(columnName)
} catch (_: Exception) {
    null
}

/**
 * Resolves the column name to its index first, so getIntOrNull can work by name.
 */
private fun Cursor.getInt(
    columnName: String,
) = getInt(getColumnIndex(columnName))

/**
 * Turns both an empty string and any read exception into null. That is why empty columns trigger
 * the fallbacks in the mappers above.
 */
fun Cursor.getStringOrNull(columnIndex: Int) = try {
    getString(columnIndex).takeUnless { it.isNullOrEmpty() }
} catch (_: Exception) {
    null
}

/**
 * Copies the invoice fields one to one. The payment is built only when data is present, while
 * customer is read without a null check.
 */
fun InstantPaymentObject.toDataContainerDomain(): Invoice {
    val payment = data?.let {
        InstantPayment(
            id = it.id,
            amount = it.amount,
            fee = it.fee,
            createdAt = it.createdAt,
            approvedAt = it.approvedAt,
            refusedAt = it.refusedAt,
        )
    }

    return Invoice(
        paymentOrderId = paymentOrderId,
        transactionId = transactionId,
        paymentType = paymentType,
        amount = amount,
        currency = currency,
        walletProviderId = walletProviderId,
        walletProviderName = walletProviderName,
        createdAt = createdAt,
        expiresAt = expiresAt,
        payment = payment,
        customer = customer.let {
            Customer(
                it.accountholderName,
                it.accountholderNumber,
                it.walletProviderId,
                it.walletProviderName
            )
        },
    )
}
