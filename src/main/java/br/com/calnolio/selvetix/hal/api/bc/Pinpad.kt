/*
 * Declares the abstract pinpad command set, the result record its commands give back and the two
 * callback contracts that carry answers and events out of a running command. An implementation
 * receives fixed properties, mutable runtime properties and a PinpadCallbacks object for events
 * raised mid-command. Synchronous commands return an Int code or a PinpadResult at once;
 * asynchronous ones take a PinpadResultCallback, return only a start code and deliver their real
 * answer later through the callback. The PinpadExt extensions turn both styles into output text or
 * a PinpadException.
 */
package br.com.calnolio.selvetix.hal.api.bc

/**
 * Pinpad command set. Synchronous commands return a result code (0 is success) or a
 * [PinpadResult]; asynchronous ones report through a [PinpadResultCallback].
 */
abstract class Pinpad(
    val properties: Map<String, Any>,
    val runtimeProperties: MutableMap<String, Any>,
    val callbacks: PinpadCallbacks
) {
    /**
     * PinpadThreadSafe calls abort without taking its lock, so this can run while another command
     * is in progress on another thread.
     */
    abstract fun abort()
    abstract fun open(): Int
    abstract fun open(input: String): Int
    abstract fun close(): Int
    abstract fun close(input: String): Int
    abstract fun tableLoadInit(input: String): Int
    abstract fun tableLoadRec(input: String): Int
    abstract fun tableLoadEnd(): Int
    abstract fun display(input: String): Int
    abstract fun displayEx(input: String): Int
    abstract fun changeParameter(input: String): Int
    abstract fun resumeGetCard(): Int
    abstract fun getDUKPT(input: String): PinpadResult
    abstract fun getInfo(input: String): PinpadResult
    abstract fun defineWKPAN(input: String): PinpadResult
    abstract fun encryptBuffer(input: String): PinpadResult
    abstract fun getTimeStamp(input: String): PinpadResult
    abstract fun finishChip(input: String): PinpadResult
    abstract fun finishChip(input: String, tags: String): PinpadResult
    /**
     * From here on the returned Int is only the start code; awaitOrThrows treats a non-zero start
     * code as the final answer.
     */
    abstract fun checkEvent(input: String, result: PinpadResultCallback): Int
    abstract fun chipDirect(input: String, result: PinpadResultCallback): Int
    abstract fun genericCmd(input: String, result: PinpadResultCallback): Int
    abstract fun getCard(input: String, result: PinpadResultCallback): Int
    /**
     * Default form drops tags and delegates to the two-argument getCard, so an implementation that
     * does not override it ignores the tags.
     */
    open fun getCard(input: String, tags: String, result: PinpadResultCallback): Int = getCard(input, result)
    abstract fun getKey(result: PinpadResultCallback): Int
    abstract fun getPIN(input: String, result: PinpadResultCallback): Int
    abstract fun goOnChip(input: String, result: PinpadResultCallback): Int
    abstract fun goOnChip(input: String, tags: String, tagsOpt: String, result: PinpadResultCallback): Int
    abstract fun removeCard(input: String, result: PinpadResultCallback): Int
}

/**
 * Answer of one pinpad command: the command code, its result code and its output.
 */
data class PinpadResult(val command: String, val resultCode: Int, val output: String? = null)

/**
 * A fun interface, so a Kotlin lambda can be passed directly, as awaitOrThrows does.
 */
fun interface PinpadResultCallback {
    fun onPinpadResult(pinpadResult: PinpadResult)
}

/**
 * Events the pinpad raises while a command runs.
 */
interface PinpadCallbacks {
    /**
     * id is the value handed back through MenuResult.onSelected when the item is chosen.
     */
    class MenuItem(val id: Int, val label: String)

    fun interface MenuResult {
        fun onSelected(id: Int)
    }

    fun onAbort()
    fun onEvent(eventId: Int, eventParam: String): Int
    fun onShowMenu(eventId: Int, eventParam: String, items: Array<MenuItem>, menuResult: MenuResult)
    fun onShowPinEntry(message: String, amount: Long, digits: Int): Int
    /**
     * Defaults to 0, so implementers need not override it.
     */
    fun onKeyEvent(keyCode: Int): Int = 0
}
