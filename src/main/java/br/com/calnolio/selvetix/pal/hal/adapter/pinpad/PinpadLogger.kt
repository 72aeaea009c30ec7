/*
 * Decorates a Pinpad so that its calls and callbacks are trace-logged through SLF4J while their
 * behaviour is passed through. The subclass is built from the wrapped pinpad's properties and
 * runtimeProperties, plus a PinpadCallbacksLogger around its callbacks. Each override delegates to
 * the wrapped instance, not to super, logging the arguments before the call and the return value
 * after it. Most methods that take a PinpadResultCallback wrap it in PinpadResultCallbackLogger,
 * so results delivered later are logged as well. All three classes share one companion logger, and
 * the wrapper keeps no state besides the wrapped objects.
 */
package br.com.calnolio.selvetix.pal.hal.adapter.pinpad

import br.com.calnolio.selvetix.hal.api.bc.Pinpad
import br.com.calnolio.selvetix.hal.api.bc.PinpadCallbacks
import br.com.calnolio.selvetix.hal.api.bc.PinpadResult
import br.com.calnolio.selvetix.hal.api.bc.PinpadResultCallback

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Pinpad wrapper that logs every call.
 */
class PinpadLogger(private val original: Pinpad) : Pinpad(original.properties, original.runtimeProperties,
    PinpadCallbacksLogger(original.callbacks)
) {

    /**
     * One logger serves the outer class and both nested wrappers, so all their trace lines appear
     * under the PinpadLogger name.
     */
    companion object {
        @JvmStatic
        private val logger: Logger = LoggerFactory.getLogger(PinpadLogger::class.java)
    }

    /**
     * Logs each delivered PinpadResult before and after the wrapped callback handles it; the
     * callback-taking commands below create it around the caller's callback.
     */
    internal class PinpadResultCallbackLogger(private val original: PinpadResultCallback) : PinpadResultCallback {

        override fun onPinpadResult(pinpadResult: PinpadResult) {
            // If the wrapped callback throws, the exception propagates and the exit trace is not
            // written.
            logger.trace( "onPinpadResult(pinpadResult = '{}')", pinpadResult)
            original.onPinpadResult(pinpadResult)
            logger.trace( "onPinpadResult")
        }
    }

    /**
     * Wraps the UI and event callbacks that the pinpad invokes; the class constructor installs it
     * around original.callbacks when building the superclass.
     */
    class PinpadCallbacksLogger(private val original: PinpadCallbacks) : PinpadCallbacks {

        override fun onAbort() {
            logger.trace("onAbort()")
            original.onAbort()
            logger.trace( "onAbort")
        }

        /**
         * The wrapped callback's return value is logged and then returned unchanged, so the pinpad
         * gets the same answer it would get without the logger.
         */
        override fun onEvent(eventId: Int, eventParam: String): Int {
            logger.trace( "onEvent(eventId = '{}', eventParam = '{}')", eventId, eventParam)
            val result = original.onEvent(eventId, eventParam)
            logger.trace( "onEvent = {}", result)
            return result
        }

        override fun onShowMenu(
            eventId: Int,
            eventParam: String,
            items: Array<PinpadCallbacks.MenuItem>,
            menuResult: PinpadCallbacks.MenuResult
        ) {
            // The callback returns nothing, so the exit line logs Unit. menuResult is passed
            // through unwrapped, so nothing done with it is traced here.
            logger.trace( "onShowMenu(eventId = '{}', eventParam = '{}', items = '{}', menuResult = '{}')", eventId, eventParam, items, menuResult)
            original.onShowMenu(eventId, eventParam, items, menuResult)
            logger.trace( "onShowMenu = {}", Unit)
        }

        override fun onShowPinEntry(message: String, amount: Long, digits: Int): Int {
            logger.trace( "onShowPinEntry(message = '{}', amount = '{}', digits = '{}')", message, amount, digits)
            val result = original.onShowPinEntry(message, amount, digits)
            logger.trace( "onShowPinEntry = {}", result)
            return result
        }
    }

    /**
     * Every override below has the same shape: trace the arguments, call the wrapped pinpad, trace
     * its return value and return it untouched. abort has no result, so its exit line logs only
     * the name.
     */
    override fun abort() {
        logger.trace("abort()")
        original.abort()
        logger.trace("abort")
    }

    /**
     * also returns its receiver, so the status code from the wrapped open reaches the caller
     * unchanged after it is logged.
     */
    override fun open(): Int {
        logger.trace("open()")
        return original.open().also {
            logger.trace( "open = {}", it)
        }
    }

    override fun open(input: String): Int {
        logger.trace( "open(input = '{}')", input)
        return original.open(input).also {
            logger.trace( "open = {}", it)
        }
    }

    override fun close(): Int {
        logger.trace("close()")
        return original.close().also {
            logger.trace( "close = {}", it)
        }
    }

    override fun close(input: String): Int {
        logger.trace( "close(input = '{}')", input)
        return original.close(input).also {
            logger.trace( "close = {}", it)
        }
    }

    /**
     * tableLoadInit, tableLoadRec and tableLoadEnd are forwarded one to one. The wrapper keeps no
     * state between them, so the caller's call order reaches the wrapped pinpad as it is.
     */
    override fun tableLoadInit(input: String): Int {
        logger.trace( "tableLoadInit(input = '{}')", input)
        return original.tableLoadInit(input).also {
            logger.trace( "tableLoadInit = {}", it)
        }
    }

    override fun tableLoadRec(input: String): Int {
        logger.trace( "tableLoadRec(input = '{}')", input)
        return original.tableLoadRec(input).also {
            logger.trace( "tableLoadRec = {}", it)
        }
    }

    override fun tableLoadEnd(): Int {
        logger.trace("tableLoadEnd()")
        return original.tableLoadEnd().also {
            logger.trace( "tableLoadEnd = {}", it)
        }
    }

    override fun display(input: String): Int {
        logger.trace( "display(input = '{}')", input)
        return original.display(input).also {
            logger.trace( "display = {}", it)
        }
    }

    override fun displayEx(input: String): Int {
        logger.trace( "displayEx(input = '{}')", input)
        return original.displayEx(input).also {
            logger.trace( "displayEx = {}", it)
        }
    }

    override fun changeParameter(input: String): Int {
        logger.trace( "changeParameter(input = '{}')", input)
        return original.changeParameter(input).also {
            logger.trace( "changeParameter = {}", it)
        }
    }

    override fun resumeGetCard(): Int {
        logger.trace("resumeGetCard()")
        return original.resumeGetCard().also {
            logger.trace( "resumeGetCard = {}", it)
        }
    }

    /**
     * Synchronous commands return a PinpadResult directly, so the result object itself is logged
     * through its toString.
     */
    override fun getDUKPT(input: String): PinpadResult {
        logger.trace( "getDUKPT(input = '{}')", input)
        return original.getDUKPT(input).also {
            logger.trace( "getDUKPT = {}", it)
        }
    }

    override fun getInfo(input: String): PinpadResult {
        logger.trace( "getInfo(input = '{}')", input)
        return original.getInfo(input).also {
            logger.trace( "getInfo = {}", it)
        }
    }

    override fun defineWKPAN(input: String): PinpadResult {
        logger.trace( "defineWKPAN(input = '{}')", input)
        return original.defineWKPAN(input).also {
            logger.trace( "defineWKPAN = {}", it)
        }
    }

    override fun encryptBuffer(input: String): PinpadResult {
        logger.trace( "encryptBuffer(input = '{}')", input)
        return original.encryptBuffer(input).also {
            logger.trace( "encryptBuffer = {}", it)
        }
    }

    override fun getTimeStamp(input: String): PinpadResult {
        logger.trace( "getTimeStamp(input = '{}')", input)
        return original.getTimeStamp(input).also {
            logger.trace( "getTimeStamp = {}", it)
        }
    }

    override fun finishChip(input: String): PinpadResult {
        logger.trace( "finishChip(input = '{}')", input)
        return original.finishChip(input).also {
            logger.trace( "finishChip = {}", it)
        }
    }

    override fun finishChip(input: String, tags: String): PinpadResult {
        logger.trace( "finishChip(input = '{}', tags = '{}')", input, tags)
        return original.finishChip(input, tags).also {
            logger.trace( "finishChip = {}", it)
        }
    }

    /**
     * Callback-based commands return a status code at once and deliver a PinpadResult through the
     * callback. Wrapping the callback means that delivery is traced too. The wrapper in the log
     * line and the one forwarded are separate instances built from the same callback.
     */
    override fun checkEvent(input: String, result: PinpadResultCallback): Int {
        logger.trace( "checkEvent(input = '{}', result = '{}')", input, PinpadResultCallbackLogger(result))
        return original.checkEvent(input, PinpadResultCallbackLogger(result)).also {
            logger.trace( "checkEvent = {}", it)
        }
    }

    override fun chipDirect(input: String, result: PinpadResultCallback): Int {
        logger.trace( "chipDirect(input = '{}', result = '{}')", input, PinpadResultCallbackLogger(result))
        return original.chipDirect(
            input,
            PinpadResultCallbackLogger(result)
        ).also {
            logger.trace( "chipDirect = {}", it)
        }
    }

    override fun genericCmd(input: String, result: PinpadResultCallback): Int {
        logger.trace( "genericCmd(input = '{}', result = '{}')", input, PinpadResultCallbackLogger(result))
        return original.genericCmd(
            input,
            PinpadResultCallbackLogger(result)
        ).also {
            logger.trace( "genericCmd = {}", it)
        }
    }

    override fun getCard(input: String, result: PinpadResultCallback): Int {
        logger.trace( "getCard(input = '{}', result = '{}')", input, PinpadResultCallbackLogger(result))
        return original.getCard(input, PinpadResultCallbackLogger(result)).also {
            logger.trace( "getCard = {}", it)
        }
    }

    override fun getCard(input: String, tags: String, result: PinpadResultCallback): Int {
        logger.trace( "getCard(input = '{}', tags = '{}', result = '{}')", input, tags, PinpadResultCallbackLogger(result))
        return original.getCard(
            input,
            tags,
            PinpadResultCallbackLogger(result)
        ).also {
            logger.trace( "getCard = {}", it)
        }
    }

    /**
     * Unlike the other callback-taking methods, the callback is forwarded unwrapped, so the key
     * result is not traced by PinpadResultCallbackLogger; only the call and its status code are
     * logged.
     */
    override fun getKey(result: PinpadResultCallback): Int {
        logger.trace( "getKey(result = '{}')", PinpadResultCallbackLogger(result))
        return original.getKey(result).also {
            logger.trace( "getKey = {}", it)
        }
    }

    override fun getPIN(input: String, result: PinpadResultCallback): Int {
        logger.trace( "getPIN(input = '{}', result = '{}')", input, PinpadResultCallbackLogger(result))
        return original.getPIN(input, PinpadResultCallbackLogger(result)).also {
            logger.trace( "getPIN = {}", it)
        }
    }

    override fun goOnChip(input: String, result: PinpadResultCallback): Int {
        logger.trace( "goOnChip(input = '{}', result = '{}')", input, PinpadResultCallbackLogger(result))
        return original.goOnChip(input, PinpadResultCallbackLogger(result)).also {
            logger.trace( "goOnChip = {}", it)
        }
    }

    override fun goOnChip(
        input: String,
        tags: String,
        tagsOpt: String,
        result: PinpadResultCallback
    ): Int {
        // SLF4J formats the message only when trace is enabled, but the wrapper object in the
        // argument list is created either way.
        logger.trace(
            "goOnChip(input = '{}', tags = '{}', tagsOpt = '{}', result = '{}')",
            input,
            tags,
            tagsOpt,
            PinpadResultCallbackLogger(result)
        )
        return original.goOnChip(
            input,
            tags,
            tagsOpt,
            PinpadResultCallbackLogger(result)
        ).also {
            logger.trace( "goOnChip = {}", it)
        }
    }

    /**
     * The logged return value is the immediate status code from the wrapped pinpad; the
     * PinpadResult for card removal is traced by the wrapper when it is delivered.
     */
    override fun removeCard(input: String, result: PinpadResultCallback): Int {
        logger.trace( "removeCard(input = '{}', result = '{}')", input, PinpadResultCallbackLogger(result))
        return original.removeCard(
            input,
            PinpadResultCallbackLogger(result)
        ).also {
            logger.trace( "removeCard = {}", it)
        }
    }
}
