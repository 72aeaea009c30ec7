package stone.utils.pal

import stone.application.enums.ErrorsEnum

/**
 * Maps the category code of a PAL failure to the SDK's error, per PAL module.
 */
object PalErrorsParser {

    /**
     * Every PED failure maps to IO_ERROR_WITH_PINPAD, whatever the code.
     */
    @JvmStatic
    fun parsePedPalResultCodeToErrorsEnum(categoryCode: Int): ErrorsEnum = ErrorsEnum.IO_ERROR_WITH_PINPAD

    /**
     * Every transaction-module failure maps to INVALID_TRANSACTION, whatever the code.
     */
    @JvmStatic
    fun parseTransPalResultCodeToErrorsEnum(categoryCode: Int): ErrorsEnum = ErrorsEnum.INVALID_TRANSACTION

    /** -32 and -40 are chip read failures that start the fallback; -38 asks for another interface. */
    @JvmStatic
    fun parseEmvPalResultCodeToErrorsEnum(categoryCode: Int): ErrorsEnum = when (categoryCode) {
        -32, -40 -> ErrorsEnum.TRANSACTION_FALLBACK_STARTED
        -38 -> ErrorsEnum.SWITCH_INTERFACE
        else -> ErrorsEnum.GENERIC_ERROR
    }

    /** -40 is a card read failure, -41 a card read timeout, -42 a card removed or aborted read. */
    @JvmStatic
    fun parseCardPalResultCodeToErrorsEnum(categoryCode: Int): ErrorsEnum = when (categoryCode) {
        -40 -> ErrorsEnum.TRANSACTION_FALLBACK_STARTED
        -41 -> ErrorsEnum.TIME_OUT
        -42 -> ErrorsEnum.OPERATION_CANCELLED_BY_USER
        else -> ErrorsEnum.GENERIC_ERROR
    }

    /**
     * Every printer failure maps to GENERIC_ERROR, whatever the code.
     */
    @JvmStatic
    fun parsePrintPalResultCodeToErrorsEnum(categoryCode: Int): ErrorsEnum = ErrorsEnum.GENERIC_ERROR
}
