/*
 * Maps an instalment type and count to the SDK instalment enum: a count of one is a single
 * instalment, merchant plans pick a no-interest value and issuer plans a with-interest value, for
 * counts two to eighteen. The string entry point reads the type by name and treats zero or an
 * unrecognised type as a single instalment before delegating.
 */
package stone.utils.datacontainermapper

import br.com.calnolio.selvetix.datacontainer.api.transaction.InstalmentType
import stone.application.enums.InstalmentTransactionEnum

/**
 * Count is checked before the type, so NONE with 1 still returns ONE_INSTALMENT; NONE with any
 * other count, or counts outside 2..18 such as 0, -1 or 19, throw IllegalStateException.
 */
fun InstalmentType.toSdkInstalmentTransaction(count: Int): InstalmentTransactionEnum {
    // For example, MERCHANT with 6 lands here and returns SIX_INSTALMENT_NO_INTEREST.
    fun getForMerchant(instalments: Int): InstalmentTransactionEnum = when (instalments) {
        2 -> InstalmentTransactionEnum.TWO_INSTALMENT_NO_INTEREST
        3 -> InstalmentTransactionEnum.THREE_INSTALMENT_NO_INTEREST
        4 -> InstalmentTransactionEnum.FOUR_INSTALMENT_NO_INTEREST
        5 -> InstalmentTransactionEnum.FIVE_INSTALMENT_NO_INTEREST
        6 -> InstalmentTransactionEnum.SIX_INSTALMENT_NO_INTEREST
        7 -> InstalmentTransactionEnum.SEVEN_INSTALMENT_NO_INTEREST
        8 -> InstalmentTransactionEnum.EIGHT_INSTALMENT_NO_INTEREST
        9 -> InstalmentTransactionEnum.NINE_INSTALMENT_NO_INTEREST
        10 -> InstalmentTransactionEnum.TEN_INSTALMENT_NO_INTEREST
        11 -> InstalmentTransactionEnum.ELEVEN_INSTALMENT_NO_INTEREST
        12 -> InstalmentTransactionEnum.TWELVE_INSTALMENT_NO_INTEREST
        13 -> InstalmentTransactionEnum.THIRTEEN_INSTALMENT_NO_INTEREST
        14 -> InstalmentTransactionEnum.FOURTEEN_INSTALMENT_NO_INTEREST
        15 -> InstalmentTransactionEnum.FIFTEEN_INSTALMENT_NO_INTEREST
        16 -> InstalmentTransactionEnum.SIXTEEN_INSTALMENT_NO_INTEREST
        17 -> InstalmentTransactionEnum.SEVENTEEN_INSTALMENT_NO_INTEREST
        18 -> InstalmentTransactionEnum.EIGHTEEN_INSTALMENT_NO_INTEREST
        else -> throw IllegalStateException("$instalments is not a valid InstalmentType")
    }

    // Same 2..18 range as getForMerchant but picks the interest-bearing value, so ISSUER with 6
    // gives SIX_INSTALMENT_WITH_INTEREST.
    fun getForIssuer(instalments: Int): InstalmentTransactionEnum = when (instalments) {
        2 -> InstalmentTransactionEnum.TWO_INSTALMENT_WITH_INTEREST
        3 -> InstalmentTransactionEnum.THREE_INSTALMENT_WITH_INTEREST
        4 -> InstalmentTransactionEnum.FOUR_INSTALMENT_WITH_INTEREST
        5 -> InstalmentTransactionEnum.FIVE_INSTALMENT_WITH_INTEREST
        6 -> InstalmentTransactionEnum.SIX_INSTALMENT_WITH_INTEREST
        7 -> InstalmentTransactionEnum.SEVEN_INSTALMENT_WITH_INTEREST
        8 -> InstalmentTransactionEnum.EIGHT_INSTALMENT_WITH_INTEREST
        9 -> InstalmentTransactionEnum.NINE_INSTALMENT_WITH_INTEREST
        10 -> InstalmentTransactionEnum.TEN_INSTALMENT_WITH_INTEREST
        11 -> InstalmentTransactionEnum.ELEVEN_INSTALMENT_WITH_INTEREST
        12 -> InstalmentTransactionEnum.TWELVE_INSTALMENT_WITH_INTEREST
        13 -> InstalmentTransactionEnum.THIRTEEN_INSTALMENT_WITH_INTEREST
        14 -> InstalmentTransactionEnum.FOURTEEN_INSTALMENT_WITH_INTEREST
        15 -> InstalmentTransactionEnum.FIFTEEN_INSTALMENT_WITH_INTEREST
        16 -> InstalmentTransactionEnum.SIXTEEN_INSTALMENT_WITH_INTEREST
        17 -> InstalmentTransactionEnum.SEVENTEEN_INSTALMENT_WITH_INTEREST
        18 -> InstalmentTransactionEnum.EIGHTEEN_INSTALMENT_WITH_INTEREST
        else -> throw IllegalStateException("$instalments is not a valid InstalmentType")
    }

    if (count == 1) {
        return InstalmentTransactionEnum.ONE_INSTALMENT
    }
    return when (this) {
        InstalmentType.MERCHANT -> getForMerchant(count)
        InstalmentType.ISSUER -> getForIssuer(count)
        InstalmentType.NONE -> throw IllegalStateException("NONE is not a valid InstalmentType")
    }

}

/**
 * Zero is tested first, so ("ISSUER", 0) yields ONE_INSTALMENT; ("MERCHANT", 1) reaches the
 * extension and also yields ONE_INSTALMENT, while ("MERCHANT", 19) or ("ISSUER", -2) throws.
 */
fun parseToSdkInstalmentTransaction(instalmentType: String, instalments: Int): InstalmentTransactionEnum = when {
    instalments == 0 -> InstalmentTransactionEnum.ONE_INSTALMENT
    instalmentType == "MERCHANT" -> InstalmentType.MERCHANT
            .toSdkInstalmentTransaction(instalments)
    // Names are matched exactly, so "NONE" or "issuer" fall to the else branch and become a single
    // instalment instead of throwing.
    instalmentType == "ISSUER" -> InstalmentType.ISSUER
            .toSdkInstalmentTransaction(instalments)
    else -> InstalmentTransactionEnum.ONE_INSTALMENT
}
