/*
 * Adds SLF4J Logger extensions that log an event name together with a string map of transaction,
 * merchant and error details. Most of the public functions pass their arguments to
 * buildAdditionalInfo and then log at error, warn or info level. Each of these event-logging
 * functions catches any Exception from its own body and logs it at error level instead of throwing
 * it to the caller. The sensitive overloads log at debug level only when Stone.environment is not
 * PRODUCTION.
 */
@file:JvmName("ExtStoneLogger")

package stone.utils.extensions

import org.slf4j.Logger
import stone.application.enums.EntryMode
import stone.application.enums.ErrorsEnum
import stone.application.enums.TransactionStatusEnum
import stone.converter.LoggerErrorListConverter
import stone.database.transaction.TransactionObject
import stone.environment.Environment
import stone.logger.LoggerEventEnum
import stone.user.UserModel
import stone.utils.Stone

/**
 * Catches only Exception, so a thrown Error still reaches the caller.
 */
private fun Logger.performsAvoidingExceptions(instruction: () -> Unit) {
    try {
        instruction.invoke()
    } catch (e: Exception) {
        handleException(e)
    }
}

/**
 * Logs the caught exception at error level, using its localized message as the text and passing
 * the exception so its stack trace is printed.
 */
private fun Logger.handleException(error: Throwable) {
    error(error.localizedMessage, error)
}

/**
 * A key is added only when its source is non-null, except IS_POS_ANDROID, which is always set. For
 * example, a null transaction, feedback "ok", isSelveTix false and null lists give
 * {IS_POS_ANDROID=false, FEEDBACK=ok}. Because this is a HashMap, the logged key order need not
 * match the order of insertion.
 */
private fun buildAdditionalInfo(
    transactionObject: TransactionObject?,
    feedback: String?,
    errorsEnumList: List<ErrorsEnum>?,
    userModel: UserModel?,
    isSelveTix: Boolean

): Map<String, String> {
    val additionalInfo = hashMapOf<String, String>()
    additionalInfo["IS_POS_ANDROID"] = isSelveTix.toString()
    transactionObject?.also {
        // AID and PIN_PAD_USED are written as empty strings when null, but ENTRY_MODE and
        // TRANSACTION_STATUS are left out when null.
        additionalInfo["AID"] = it.aid ?: ""
        additionalInfo["PIN_PAD_USED"] = it.pinpadUsed ?: ""
        it.entryMode?.also { additionalInfo["ENTRY_MODE"] = it.name }
        it.getTransactionStatus()
            ?.also { additionalInfo["TRANSACTION_STATUS"] = it.name }
    }
    feedback?.also { additionalInfo["FEEDBACK"] = it }
    userModel?.stoneCode?.also { additionalInfo["STONE_CODE"] = it }
    errorsEnumList?.also {
        // The converter's entries are added last, so any key that matches one set earlier
        // overwrites it.
        additionalInfo.putAll(LoggerErrorListConverter.from(it))
    }
    return additionalInfo
}

fun Logger.logError(
    event: LoggerEventEnum,
    errorInfoEvent: LoggerEventEnum,
    transactionObject: TransactionObject?,
    error: Exception,
    errorsEnumList: List<ErrorsEnum>?,
    userModel: UserModel?,
    isSelveTix: Boolean
) {
    performsAvoidingExceptions {
        val additionalInfo =
            buildAdditionalInfo(transactionObject, null, errorsEnumList, userModel, isSelveTix)
        // The map is turned into text with its toString before the call. The exception is passed
        // as the final argument so that SLF4J prints its stack trace.
        error("${event.name}: $additionalInfo", error)
    }
}

fun Logger.logWarning(
    event: LoggerEventEnum,
    transactionObject: TransactionObject?,
    errorsEnumList: List<ErrorsEnum>?,
    userModel: UserModel?,
    isSelveTix: Boolean
) {
    performsAvoidingExceptions {
        val additionalInfo =
            buildAdditionalInfo(transactionObject, null, errorsEnumList, userModel, isSelveTix)
        // Uses placeholders, so the map is formatted only when warn is enabled.
        warn("{}: {}", event.name, additionalInfo)
    }
}

fun Logger.logInfo(
    event: LoggerEventEnum,
    feedback: String?,
    transactionObject: TransactionObject?,
    errorsEnumList: List<ErrorsEnum>?,
    userModel: UserModel?,
    isSelveTix: Boolean
) {
    performsAvoidingExceptions {
        val additionalInfo =
            buildAdditionalInfo(
                transactionObject,
                feedback,
                errorsEnumList,
                userModel,
                isSelveTix
            )
        info("{}: {}", event.name, additionalInfo)
    }
}

fun Logger.logInfo(
    event: LoggerEventEnum,
    feedback: String?,
    transactionObject: TransactionObject?,
    errorsEnumList: List<ErrorsEnum>?,
    userModel: UserModel?,
    isSelveTix: Boolean,
    timed: Boolean

) {
    performsAvoidingExceptions {
        val additionalInfo =
            buildAdditionalInfo(
                transactionObject,
                feedback,
                errorsEnumList,
                userModel,
                isSelveTix
            )
        // The timed Boolean is printed as it is, after "time=".
        info("{}: {}, time= {}", event.name, additionalInfo, timed)
    }
}

/**
 * Works like logInfo, but this function needs a non-null transactionObject and starts the message
 * with "endEvent =".
 */
fun Logger.endEvent(
    event: LoggerEventEnum,
    feedback: String?,
    transactionObject: TransactionObject,
    errorsEnumList: List<ErrorsEnum>?,
    userModel: UserModel?,
    isSelveTix: Boolean

) {
    performsAvoidingExceptions {
        val additionalInfo =
            buildAdditionalInfo(
                transactionObject,
                feedback,
                errorsEnumList,
                userModel,
                isSelveTix
            )
        info("endEvent = {}: {} ", event.name, additionalInfo)
    }
}

fun Logger.logInfo(
    event: LoggerEventEnum,
    stoneCode: String?
) {
    performsAvoidingExceptions {
        // Skips buildAdditionalInfo, so only STONE_CODE is logged, as an empty string when the
        // code is null, and IS_POS_ANDROID does not appear.
        val additionalInfo =
            mapOf("STONE_CODE" to (stoneCode ?: ""))
        info("{}: {}", event.name, additionalInfo)
    }
}

/**
 * Logs the same map as the overload above, but with a comma between the name and the map. It
 * catches exceptions inline and does not use performsAvoidingExceptions.
 */
fun Logger.logInfo(event: LoggerEventEnum, userModel: UserModel?) {
    try {
        val additionalInfo = mapOf("STONE_CODE" to (userModel?.stoneCode ?: ""))
        info("{}, {}", event.name, additionalInfo)
    } catch (e: Exception) {
        error(e.localizedMessage, e)
    }
}

fun Logger.logError(
    event: LoggerEventEnum,
    errorInfoEvent: LoggerEventEnum,
    error: Throwable,
    errorsEnumList: List<ErrorsEnum>?,
    stoneCode: List<String>?
) {
    performsAvoidingExceptions {
        val additionalInfo = mutableMapOf<String, String>()
        // Joins the codes with underscores, so ["123","456"] gives "123_456" and an empty list
        // gives "".
        stoneCode?.also { additionalInfo["STONE_CODE"] = it.joinToString("_") }
        errorsEnumList?.also {
            additionalInfo.putAll(LoggerErrorListConverter.from(it))
        }
        error("${event.name}: $additionalInfo", error)
    }
}

fun Logger.logError(
    event: LoggerEventEnum,
    errorInfoEvent: LoggerEventEnum,
    error: Throwable,
    errorsEnumList: List<ErrorsEnum>,
    userModel: UserModel?
) {
    performsAvoidingExceptions {
        val additionalInfo = mutableMapOf<String, String>()
        // Here STONE_CODE is always present, and the error list must not be null.
        additionalInfo["STONE_CODE"] = userModel?.stoneCode ?: ""
        additionalInfo.putAll(LoggerErrorListConverter.from(errorsEnumList))
        error("${event.name}: $additionalInfo", error)
    }
}

fun Logger.sensitive(msg: String) {
    // In PRODUCTION these overloads return before logging anything. Elsewhere they pass the
    // message to debug unchanged.
    if (Stone.environment == Environment.PRODUCTION) return
    debug(msg)
}

fun Logger.sensitive(format: String, arg: Any?) {
    if (Stone.environment == Environment.PRODUCTION) return
    debug(format, arg)
}

fun Logger.sensitive(format: String, arg1: Any?, arg2: Any?) {
    if (Stone.environment == Environment.PRODUCTION) return
    debug(format, arg1, arg2)
}

fun Logger.sensitive(format: String, vararg arguments: Any?) {
    if (Stone.environment == Environment.PRODUCTION) return
    // The spread operator passes the array's elements as separate varargs, so SLF4J fills each
    // placeholder in order.
    debug(format, *arguments)
}
