/*
 * Extension functions on SelveTixWrapper that read card data elements from paymentApi by EMV tag
 * and return them as strings. Most readers catch PalException, log it and return an empty string.
 * PAN and expiry date are handled differently: if the exception carries code -3 with category -35,
 * they parse track 2 data instead, and any other error is rethrown. Track 2 is read from a
 * pseudo-track tag first, then from tags 57 and 9F6B. The ICC data builders dereference
 * currentBrandData, so it must be non-null before they run; the first function reports whether it
 * is still null.
 */
package br.com.calnolio.selvetix.emv.extensions

import br.com.calnolio.payment.domain.constants.EmvTags
import br.com.calnolio.payment.domain.datamodel.CandidateAppInfo
import br.com.calnolio.payment.domain.datamodel.CardInfo
import br.com.calnolio.payment.domain.datamodel.PinCryptInfo
import br.com.calnolio.payment.domain.enums.AuthMethodEnum
import br.com.calnolio.payment.domain.exception.PalException
import br.com.calnolio.payment.domain.utils.Utils
import br.com.calnolio.selvetix.emv.AuthMethodEnumMapper
import br.com.calnolio.selvetix.emv.CardholderVerificationMethod
import br.com.calnolio.selvetix.emv.SelveTixWrapper
import br.com.calnolio.selvetix.emv.tlv.TLVDataList

internal fun SelveTixWrapper.hasCheckApplicationSelectionNotBeenPerformed(): Boolean {
    return currentBrandData == null
}

internal fun SelveTixWrapper.getAid(): String {
    val aid = try {
        // Tag 84 is the dedicated file name; any PalException yields an empty string rather than a
        // failure.
        paymentApi.getTLVByEmvTag("84")
    } catch (e: PalException) {
        SelveTixWrapper.logger.error("Could not get card aid info ")
        ""
    }

    return aid
}

internal fun SelveTixWrapper.getAppLabel(): String {
    var appLabel: ByteArray? = null
    var preferredLabel: ByteArray? = null
    // Each of the three reads fails on its own. A missing label stays null and a missing index
    // stays 0, and all three go to makeAppLabel together.
    var codeTableIndexLabel: Byte = 0

    try {
        appLabel = Utils.hexStringToByteArray(paymentApi.getTLVByEmvTag("50"))
    } catch (ex: PalException) {
        SelveTixWrapper.logger.error("Failed to read APPLICATION_LABEL")
    }

    try {
        preferredLabel =
            Utils.hexStringToByteArray(paymentApi.getTLVByEmvTag("9F12"))
    } catch (ex: PalException) {
        SelveTixWrapper.logger.error("Failed to read APPLICATION_PREFERRED_NAME")
    }

    try {
        val result = paymentApi.getTLVByEmvTag(EmvTags.ISSUER_CODE_TABLE_INDEX)
        // Only the first byte of the index is used, and an empty value gives 0. Unlike the two
        // reads above, this catch takes any Exception.
        codeTableIndexLabel = Utils.hexStringToByteArray(result).firstOrNull() ?: 0
    } catch (ignore: Exception) {
        SelveTixWrapper.logger.error("Failed to read ISSUER_CODE_TABLE_INDEX")
    }

    return CandidateAppInfo.makeAppLabel(appLabel, preferredLabel, codeTableIndexLabel)
}

internal fun SelveTixWrapper.getPan(): String {
    val panTag = "5A"
    // The pair -3/-35 is treated as tag-not-found, and only that pair triggers the track 2
    // fallback; other PalExceptions propagate.
    val errNoneFoundCode: Int = -3
    val errNoneFoundCategoryCode: Int = -35
    val pan = try {
        paymentApi.getTLVByEmvTag(panTag)
    } catch (e: PalException) {
        if (e.code == errNoneFoundCode && e.categoryCode == errNoneFoundCategoryCode) {
            val fallBackTrack = getTrack2Data()
            getPanByFallbackOnTrack2(fallBackTrack)
        } else {
            throw e
        }
    }
    // Padding removal applies to both the tag value and the fallback result.
    return Utils.removePaddingFromPan(pan)
}

internal fun SelveTixWrapper.getTrack2Data(): String {
    val track2Df = EmvTags.PSEUDO_TRACK2
    var track2 = try {
        Utils.hexStringToAscii(paymentApi.getTLVByEmvTag(track2Df))
    } catch (ignore: Exception) {
        ""
    }

    // When the pseudo-track read succeeds, its first and last characters are dropped, so
    // "X1234D2512Y" becomes "1234D2512". A value of one or two characters becomes empty and falls
    // through to tag 57.
    if (track2?.isEmpty() != true) { //If got track2
        track2 = track2.drop(1).dropLast(1)
    }

    // Tag 57 and tag 9F6B values are used as returned, without the hex-to-ASCII conversion applied
    // to the pseudo-track.
    if (track2?.isEmpty() == true) { //try using tag TRACK2_EQUIVALENT_DATA
        track2 = try {
            paymentApi.getTLVByEmvTag("57")
        } catch (ignore: Exception) {
            ""
        }
    }

    if (track2?.isEmpty() == true) { //try using tag 9F6B
        track2 = try {
            paymentApi.getTLVByEmvTag("9F6B")
        } catch (ignore: Exception) {
            ""
        }
    }

    // Uppercasing lets a lowercase "d" separator match the "[=D]" split used by the fallbacks
    // below.
    return Utils.replaceLast(track2.uppercase(), "F", "")
}


internal fun SelveTixWrapper.getAllIccRelatedData(pinCryptoInfo: PinCryptInfo): String {
    val standardTags = requiredTags(pinCryptoInfo.captureMode)
    // Tag 9F34 is dropped from the required list only for the ELO brand under PICC capture.
    val filterCvmTag = standardTags.filter {
        !(it == "9F34" && currentBrandData.brandName == "ELO" && pinCryptoInfo.captureMode === CardInfo.CaptureModeEnum.PICC)
    }.toTypedArray()

    return getTlvFromAllTags(filterCvmTag)
}

internal fun SelveTixWrapper.getIccRelatedData(pinCryptoInfo: PinCryptInfo): String {
    // Magnetic capture modes return no chip data at all.
    if (pinCryptoInfo.captureMode == CardInfo.CaptureModeEnum.MAG || pinCryptoInfo.captureMode == CardInfo.CaptureModeEnum.PICC_MAG) {
        return ""
    }

    // The predicate matches 9F34 only for ELO contactless, and the same filter is passed with each
    // tag list below.
    val filterCvmTag = TLVDataList.TagFilter { tag ->
        tag == "9F34" && currentBrandData.brandName == "ELO" && pinCryptoInfo.captureMode === CardInfo.CaptureModeEnum.PICC
    }

    var tagsToGetValueFor = EmvTags.STANDARD_EMV_TAGS_BYTE_55
    val extraTlvListTags = currentBrandData.extraIccRelatedTags
    // The result concatenates standard field 55 tags, then brand extras, then PICC-only extras, in
    // that order.
    var tagData = getTlvFromTags(tagsToGetValueFor, filterCvmTag)
    if (!extraTlvListTags.isNullOrEmpty()) {
        tagData += getTlvFromTags(extraTlvListTags, filterCvmTag)
    }

    if (pinCryptoInfo.captureMode === CardInfo.CaptureModeEnum.PICC) {
        val extraP2Tags = currentBrandData.extraPiccRelatedTags
        if (!extraP2Tags.isNullOrEmpty()) tagData += getTlvFromTags(extraP2Tags, filterCvmTag)
    }

    return tagData
}

internal fun SelveTixWrapper.getExpiryDate(): String {
    val expTag = "5F24"
    val errNoneFoundCode: Int = -3
    val errNoneFoundCategoryCode: Int = -35

    // This uses the same not-found fallback as getPan, but no padding is removed from the result.
    return try {
        paymentApi.getTLVByEmvTag(expTag)
    } catch (e: PalException) {
        if (e.code == errNoneFoundCode && e.categoryCode == errNoneFoundCategoryCode) {
            val expTrack2 = getTrack2Data()
            getExpiryDateByFallbackOnTrack2(expTrack2)
        } else {
            throw e
        }
    }
}

private fun getPanByFallbackOnTrack2(track2Data: String): String {
    try {
        // The split is on "=" or "D", so "4111111111111111D2512101" gives the PAN
        // "4111111111111111". Input with no separator is returned whole.
        val track2Fragments = track2Data.split("[=D]".toRegex())
        return track2Fragments[0]
    } catch (e: PalException) {
        throw PalException(-2, -209)
    }
}

private fun getExpiryDateByFallbackOnTrack2(track2Data: String): String {
    val track2Fragments = track2Data.split("[=D]".toRegex())
    // The expiry is the first four characters after the separator, e.g. "2512101" gives "2512".
    // Input without a separator, or with fewer than four characters after it, throws
    // IndexOutOfBoundsException.
    return track2Fragments[1].substring(0, 4)
}

internal fun SelveTixWrapper.getCardHolderName(): String {
    return try {
        val cardHolderName = paymentApi.getTLVByEmvTag("5F20")
        // A value of length 0 or 1 yields an empty string. Otherwise the hex is decoded to ASCII
        // and trimmed of every char at or below space.
        if (cardHolderName != null && cardHolderName.length > 1) {
            Utils.hexStringToAscii(cardHolderName).trim { it <= ' ' }
        } else ""
    } catch (e: PalException) {
        SelveTixWrapper.logger.error("Could not get CardHolderName Info ")
        ""
    }
}

internal fun SelveTixWrapper.getCardSequenceNumber(): String {
    return try {
        paymentApi.getTLVByEmvTag("5F34")
    } catch (e: PalException) {
        SelveTixWrapper.logger.error("Could not get card sequence number info ")
        ""
    }
}

internal fun SelveTixWrapper.getAuthMethodEnum(cacheCvmResults: String? = ""): AuthMethodEnum = run {
    try {
        // A null cache is treated as not-found and yields NONE. An empty cache reads 9F34 live.
        // Otherwise the first byte of the hex is parsed, e.g. "1E0300" gives "1E", which is 30,
        // passed to getByCode.
        val cvmResults = cacheCvmResults ?: throw PalException(-3, -35)
        AuthMethodEnumMapper.convert(
            CardholderVerificationMethod.getByCode(
                cvmResults.ifEmpty { getCvmResults() }.substring(0, 2).toInt(16)
            )
        )
    } catch (e: PalException) {
        if (e.code == -3 && e.categoryCode == -35) {
            AuthMethodEnum.NONE
        } else throw e
    }
}


/**
 * These two readers let PalException propagate, unlike the logging readers above.
 */
internal fun SelveTixWrapper.getCvmResults(): String =
    paymentApi.getTLVByEmvTag("9F34")

internal fun SelveTixWrapper.getTransactionCurrencyCode(): String =
    paymentApi.getTLVByEmvTag("5F2A")
