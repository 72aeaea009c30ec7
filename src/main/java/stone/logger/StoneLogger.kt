/*
 * Wraps an SLF4J logger so that every standard logging call passes straight through to it, and
 * adds structured event logging for transactions and errors. Each event method builds a string map
 * from optional transaction, user, feedback and error-list inputs. It then writes the event name
 * and that map at info, warn or error level. Map building and writing run inside a guard, so an
 * Exception raised there is logged on the same logger instead of reaching the caller.
 */
package stone.logger

import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.slf4j.Marker
import stone.application.enums.ErrorsEnum
import stone.converter.LoggerErrorListConverter
import stone.database.transaction.TransactionObject
import stone.user.UserModel

/**
 * The `Logger by logger` delegation forwards each Logger method not declared here to the wrapped
 * instance, so `this` can be handed to the guard as a plain Logger.
 */
class StoneLogger(private val logger: Logger) :
    Logger by logger {

    /**
     * Each sensitive overload mirrors an SLF4J debug signature, so placeholder formatting is still
     * deferred to the wrapped logger.
     */
    fun sensitive(msg: String) {
        if (isSensitiveEnabled()) {
            logger.debug(msg)
        }
    }

    fun sensitive(format: String, arg: Any?) {
        if (isSensitiveEnabled()) {
            logger.debug(format, arg)
        }
    }

    fun sensitive(format: String, arg1: Any?, arg2: Any?) {
        if (isSensitiveEnabled()) {
            logger.debug(format, arg1, arg2)
        }
    }

    fun sensitive(format: String, vararg arguments: Any?) {
        if (isSensitiveEnabled()) {
            logger.debug(format, *arguments)
        }
    }

    companion object {
        @JvmStatic
        fun getLogger(name: String): StoneLogger {
            // Each call looks up the named SLF4J logger and returns a new wrapper around it.
            val logger = LoggerFactory.getLogger(name)

            return StoneLogger(logger)
        }
    }

    /**
     * Returns true unconditionally, so sensitive output depends only on whether debug is enabled
     * on the wrapped logger.
     */
    private fun isSensitiveEnabled() = true

    /**
     * Catches Exception but not Throwable, so an Error still propagates. The caught failure is
     * written at error level with its localized message and stack trace.
     */
    private fun performsAvoidingExceptions(logger: Logger, instruction: () -> Unit) {
        try {
            instruction.invoke()
        } catch (e: Exception) {
            handleException(logger, e)
        }
    }

    private fun handleException(logger: Logger, error: Throwable) {
        logger.error(error.localizedMessage, error)
    }

    /**
     * Returns an unordered HashMap of strings. For example, isSelveTix=false, a transaction with a
     * null aid and pinpadUsed "1", and no other inputs give IS_POS_ANDROID=false, AID="" and
     * PIN_PAD_USED=1, in no fixed order.
     */
    private fun buildAdditionalInfo(
        transactionObject: TransactionObject?,
        feedback: String?,
        errorsEnumList: List<ErrorsEnum>?,
        userModel: UserModel?,
        isSelveTix: Boolean
    ): Map<String, String> {

        return HashMap<String, String>().apply {
            put("IS_POS_ANDROID", isSelveTix.toString())
            transactionObject?.let {
                // A null aid or pinpad value becomes an empty string, so these keys appear
                // whenever a transaction is given. A null entry mode or status omits its key
                // instead.
                put("AID", it.aid ?: "")
                put("PIN_PAD_USED", it.pinpadUsed ?: "")
                it.entryMode?.let { entryMode ->
                    put("ENTRY_MODE", entryMode.name)
                }
                it.transactionStatus?.let { transactionStatus ->
                    put("TRANSACTION_STATUS", transactionStatus.name)
                }
            }
            feedback?.let {
                put("FEEDBACK", it)
            }
            userModel?.stoneCode?.let {
                put("STONE_CODE", it)
            }
            // Converter entries are added last, so any key they share with an earlier entry
            // replaces that entry.
            errorsEnumList?.let {
                putAll(
                    LoggerErrorListConverter.from(it)
                )
            }
        }
    }

    fun logError(
        event: LoggerEventEnum,
        errorInfoEvent: LoggerEventEnum,
        transactionObject: TransactionObject?,
        error: Exception,
        errorsEnumList: List<ErrorsEnum>?,
        userModel: UserModel?,
        isSelveTix: Boolean
    ) {
        performsAvoidingExceptions(this) {
            val additionalInfoMap = buildAdditionalInfo(
                transactionObject = transactionObject,
                feedback = null,
                errorsEnumList = errorsEnumList,
                userModel = userModel,
                isSelveTix = isSelveTix
            )
            // The string template renders the map even when error level is disabled. The exception
            // goes as the throwable argument, so its stack trace is logged.
            logger.error("${event.name}: $additionalInfoMap", error)
        }
    }

    fun logWarning(
        event: LoggerEventEnum,
        transactionObject: TransactionObject?,
        errorsEnumList: List<ErrorsEnum>?,
        userModel: UserModel?,
        isSelveTix: Boolean
    ) {
        performsAvoidingExceptions(this) {
            val additionalInfoMap = buildAdditionalInfo(
                transactionObject = transactionObject, feedback = null,
                errorsEnumList = errorsEnumList, userModel = userModel, isSelveTix = isSelveTix
            )
            // Placeholders let SLF4J skip rendering the map when warn level is disabled.
            logger.warn("{}: {}", event.name, additionalInfoMap)
        }
    }

    fun logInfo(
        event: LoggerEventEnum,
        feedback: String?,
        transactionObject: TransactionObject?,
        errorsEnumList: List<ErrorsEnum>?,
        userModel: UserModel?,
        isSelveTix: Boolean
    ) {
        performsAvoidingExceptions(this) {
            val additionalInfoMap = buildAdditionalInfo(
                transactionObject = transactionObject, feedback = feedback,
                errorsEnumList = errorsEnumList, userModel = userModel, isSelveTix = isSelveTix
            )
            logger.info("{}: {}", event.name, additionalInfoMap)
        }
    }

    fun logInfo(
        event: LoggerEventEnum,
        feedback: String?,
        transactionObject: TransactionObject?,
        errorsEnumList: List<ErrorsEnum>?,
        userModel: UserModel?,
        isSelveTix: Boolean,
        timed: Boolean
    ) {
        performsAvoidingExceptions(this) {
            val additionalInfoMap = buildAdditionalInfo(
                transactionObject = transactionObject, feedback = feedback,
                errorsEnumList = errorsEnumList, userModel = userModel, isSelveTix = isSelveTix
            )
            // Only the boolean value of `timed` is printed, as true or false.
            logger.info("{}: {}, time= {}", event.name, additionalInfoMap, timed)
        }
    }

    /**
     * Unlike the other event methods, this one takes a non-null transaction, so AID and
     * PIN_PAD_USED are always in its map.
     */
    fun endEvent(
        event: LoggerEventEnum,
        feedback: String?,
        transactionObject: TransactionObject,
        errorsEnumList: List<ErrorsEnum>?,
        userModel: UserModel?,
        isSelveTix: Boolean
    ) {
        performsAvoidingExceptions(this) {
            val additionalInfoMap = buildAdditionalInfo(
                transactionObject = transactionObject, feedback = feedback,
                errorsEnumList = errorsEnumList, userModel = userModel, isSelveTix = isSelveTix
            )
            logger.info("endEvent = {}: {} ", event.name, additionalInfoMap)
        }
    }

    fun logInfo(event: LoggerEventEnum, stoneCode: String?){
        performsAvoidingExceptions(this) {
            // A null stone code is logged as an empty string rather than omitting the key.
            val info =  mapOf("STONE_CODE" to (stoneCode ?: ""))
            logger.info("{}: {}", event.name, info)
        }
    }

    fun logInfo(event: LoggerEventEnum, isSelveTix: Boolean){
        performsAvoidingExceptions(this) {
            // The map holds a Boolean rather than a string, printed as true or false.
            val info =  mapOf("IS_POS_ANDROID" to isSelveTix)
            logger.info("{}: {}", event.name, info)
        }
    }

    fun logInfo(event: LoggerEventEnum, userModel: UserModel?){
        performsAvoidingExceptions(this) {
            val map =  mapOf("STONE_CODE" to (userModel?.stoneCode ?: ""))
            logger.info("{}, {}", event.name, map)
        }
    }

    /**
     * Multiple stone codes are joined with underscores: ["12","34"] becomes "12_34". An empty list
     * still adds STONE_CODE with an empty value, while a null list omits the key.
     */
    fun logError(
        event: LoggerEventEnum,
        errorInfoEvent: LoggerEventEnum,
        error: Throwable,
        errorsEnumList: List<ErrorsEnum>?,
        stoneCode: List<String>?
    ) {
        performsAvoidingExceptions(this) {
            // mutableMapOf keeps insertion order, so STONE_CODE is printed before the converter
            // entries unless one of them replaces it.
            val map = mutableMapOf<String, String>().apply {
                stoneCode?.let {
                    put("STONE_CODE", it.joinToString("_"))
                }
                errorsEnumList?.let {
                    putAll(
                        LoggerErrorListConverter.from(it)
                    )
                }
            }
            logger.error("${event.name}: $map", error)
        }
    }

    fun logError(
        event: LoggerEventEnum,
        errorInfoEvent: LoggerEventEnum,
        error: Throwable,
        errorsEnumList: List<ErrorsEnum>,
        userModel: UserModel?
    ) {
        performsAvoidingExceptions(this) {
            val map = mutableMapOf<String, String>().apply {
                // STONE_CODE is always added, as an empty string when userModel or its stoneCode
                // is null. The error list here is non-null, so converter entries are always
                // applied.
                put("STONE_CODE", userModel?.stoneCode ?: "")
                putAll(
                    LoggerErrorListConverter.from(errorsEnumList)
                )
            }
            logger.error("${event.name}: $map", error)
        }
    }
}
