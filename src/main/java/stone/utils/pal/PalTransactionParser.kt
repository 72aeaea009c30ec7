/*
 * Translates PAL values (entry-mode strings, numeric result codes, installment-type strings and
 * auth methods) into the SDK's enums, and entry modes back to PAL strings. Each function is a
 * stateless when lookup against private constant holders. Unmatched or null input falls to a
 * default value instead of throwing.
 */
package stone.utils.pal

import br.com.calnolio.payment.domain.enums.AuthMethodEnum
import stone.application.enums.EntryMode
import stone.application.enums.ErrorsEnum
import stone.application.xml.enums.AuthenticationMethodCodeEnum
import stone.application.xml.enums.InstalmentTypeEnum

object PalTransactionParser {

    /**
     * Matching is exact and case-sensitive, so "icc" does not match ICC; null or any other string
     * yields EntryMode.UNKNOWN.
     */
    fun parseEntryModeFromPal(nameEnum: String?): EntryMode {
        return when (nameEnum) {
            EntryModePal.MAGNETIC_STRIPE -> EntryMode.MAGNETIC_STRIPE
            EntryModePal.CHIP_N_PIN -> EntryMode.CHIP_N_PIN
            EntryModePal.CONTACTLESS -> EntryMode.CONTACTLESS
            EntryModePal.CONTACTLESS_MAG -> EntryMode.CONTACTLESS_MAG
            EntryModePal.QRCODE -> EntryMode.QRCODE
            else -> EntryMode.UNKNOWN
        }
    }

    /**
     * Any other EntryMode becomes the literal "UNKNOWN", which parseEntryModeFromPal maps back to
     * EntryMode.UNKNOWN.
     */
    fun parseEntryModeToPal(entryMode: EntryMode): String {
        return when (entryMode) {
            EntryMode.MAGNETIC_STRIPE -> EntryModePal.MAGNETIC_STRIPE
            EntryMode.CHIP_N_PIN -> EntryModePal.CHIP_N_PIN
            EntryMode.CONTACTLESS -> EntryModePal.CONTACTLESS
            EntryMode.CONTACTLESS_MAG -> EntryModePal.CONTACTLESS_MAG
            EntryMode.QRCODE -> EntryModePal.QRCODE
            else -> "UNKNOWN"
        }
    }

    /**
     * palResultCode picks the error family and palResultCodeCategory goes to that family's parser;
     * for example, code -3 with category c calls parseEmvPalResultCodeToErrorsEnum(c). Any other
     * code, including -6 to -8, gives INTERNAL_ERROR without reading the category.
     */
    fun parsePalResultCodeToErrorsEnum(palResultCode: Int, palResultCodeCategory: Int): ErrorsEnum {
        return when (palResultCode) {
            ResultPalCode.PEDPAL -> PalErrorsParser.parsePedPalResultCodeToErrorsEnum(palResultCodeCategory)
            ResultPalCode.TRANSPAL -> PalErrorsParser.parseTransPalResultCodeToErrorsEnum(palResultCodeCategory)
            ResultPalCode.EMVPAL -> PalErrorsParser.parseEmvPalResultCodeToErrorsEnum(palResultCodeCategory)
            ResultPalCode.CARDPAL -> PalErrorsParser.parseCardPalResultCodeToErrorsEnum(palResultCodeCategory)
            ResultPalCode.PRINTPAL -> PalErrorsParser.parsePrintPalResultCodeToErrorsEnum(palResultCodeCategory)
            else -> ErrorsEnum.INTERNAL_ERROR
        }
    }

    /**
     * True only for -6, -7 and -8, none of which parsePalResultCodeToErrorsEnum maps to a family.
     */
    fun isPalResultCodeTransactionError(palResultCode: Int): Boolean {
        return listOf(
            ResultPalCode.APP_ERROR,
            ResultPalCode.CARD_BLOCK,
            ResultPalCode.CANCEL
        ).contains(palResultCode)
    }

    /**
     * Null, "NONE" and unknown strings all give None, so an explicit NONE cannot be told apart
     * from a missing value.
     */
    fun parseInstallmentsTypeFromPal(palInstallmentsType: String?): InstalmentTypeEnum {
        return when (palInstallmentsType) {
            InstallmentsTypePal.ISSR -> InstalmentTypeEnum.Issuer
            InstallmentsTypePal.MCHT -> InstalmentTypeEnum.Merchant
            InstallmentsTypePal.NONE -> InstalmentTypeEnum.None
            else -> InstalmentTypeEnum.None
        }
    }

    /**
     * NONE and BYPASS share the Bypass code; null and unlisted values give UnknownMethod, so the
     * nullable result is never null here.
     */
    fun parsePalAuthMethodToAuthenticationMethodCodeEnum(authMethod: AuthMethodEnum?): AuthenticationMethodCodeEnum? {
        return when (authMethod) {
            AuthMethodEnum.NONE,
            AuthMethodEnum.BYPASS -> AuthenticationMethodCodeEnum.Bypass
            AuthMethodEnum.OFFLINE -> AuthenticationMethodCodeEnum.OfflinePIN
            AuthMethodEnum.SIGNATURE -> AuthenticationMethodCodeEnum.PaperSignature
            AuthMethodEnum.ON_DEVICE -> AuthenticationMethodCodeEnum.ManualVerification
            AuthMethodEnum.ONLINE -> AuthenticationMethodCodeEnum.OnLinePIN
            else -> AuthenticationMethodCodeEnum.UnknownMethod
        }
    }

    private object EntryModePal {
        const val MAGNETIC_STRIPE = "MAG"
        const val CHIP_N_PIN = "ICC"
        const val CONTACTLESS = "PICC"
        const val CONTACTLESS_MAG = "PICC_MAG"
        const val QRCODE = "QR_CODE"
    }

    /**
     * Values from -1 to -5 select an error family; values from -6 to -8 mark transaction errors.
     */
    private object ResultPalCode {
        const val PEDPAL = -1
        const val TRANSPAL = -2
        const val EMVPAL = -3
        const val CARDPAL = -4
        const val PRINTPAL = -5

        const val APP_ERROR = -6
        const val CARD_BLOCK = -7
        const val CANCEL = -8
    }

    private object InstallmentsTypePal {
        const val MCHT = "MCHT"
        const val ISSR = "ISSR"
        const val NONE = "NONE"
    }
}
