/*
 * Decorates a pinpad so each command except abort runs inside one monitor, reusing the wrapped
 * pinpad's properties, runtime properties and callbacks. Synchronous commands hold the lock until
 * their result is back. For asynchronous ones the lock covers only the start call: the answer may
 * come through the callback after the lock is released, so another command can start before the
 * first one answers.
 */
package br.com.calnolio.selvetix.pal.hal.adapter.pinpad

import br.com.calnolio.selvetix.hal.api.bc.Pinpad
import br.com.calnolio.selvetix.hal.api.bc.PinpadResultCallback

/**
 * Serializes the calls into the wrapped pinpad. abort is left out so that it can stop a command
 * another thread is waiting on.
 */
internal class PinpadThreadSafe(private val original: Pinpad) :
    Pinpad(original.properties, original.runtimeProperties, original.callbacks) {
    /**
     * A private lock object, so code that synchronizes on this instance cannot block these calls.
     */
    private val lock = Any()
    /**
     * JVM monitors are reentrant, so a locked call that reaches another locked call on the same
     * thread does not deadlock.
     */
    private inline fun <T> locked(block: () -> T): T = synchronized(lock, block)

    override fun abort() = original.abort()
    /**
     * Open and close take the same lock as the commands, so they cannot interleave with one in
     * progress.
     */
    override fun open() = locked { original.open() }
    override fun open(input: String) = locked { original.open(input) }
    override fun close() = locked { original.close() }
    override fun close(input: String) = locked { original.close(input) }
    override fun tableLoadInit(input: String) = locked { original.tableLoadInit(input) }
    override fun tableLoadRec(input: String) = locked { original.tableLoadRec(input) }
    override fun tableLoadEnd() = locked { original.tableLoadEnd() }
    override fun display(input: String) = locked { original.display(input) }
    override fun displayEx(input: String) = locked { original.displayEx(input) }
    override fun changeParameter(input: String) = locked { original.changeParameter(input) }
    override fun resumeGetCard() = locked { original.resumeGetCard() }
    override fun getDUKPT(input: String) = locked { original.getDUKPT(input) }
    override fun getInfo(input: String) = locked { original.getInfo(input) }
    override fun defineWKPAN(input: String) = locked { original.defineWKPAN(input) }
    override fun encryptBuffer(input: String) = locked { original.encryptBuffer(input) }
    override fun getTimeStamp(input: String) = locked { original.getTimeStamp(input) }
    override fun finishChip(input: String) = locked { original.finishChip(input) }
    override fun finishChip(input: String, tags: String) = locked { original.finishChip(input, tags) }
    /**
     * Returns once the start code is back; the lock is released before the callback answers.
     */
    override fun checkEvent(input: String, result: PinpadResultCallback) = locked { original.checkEvent(input, result) }
    override fun chipDirect(input: String, result: PinpadResultCallback) = locked { original.chipDirect(input, result) }
    override fun genericCmd(input: String, result: PinpadResultCallback) = locked { original.genericCmd(input, result) }
    override fun getCard(input: String, result: PinpadResultCallback) = locked { original.getCard(input, result) }
    /**
     * Overriding this open default is needed: the base version would call getCard(input, result)
     * and drop tags.
     */
    override fun getCard(input: String, tags: String, result: PinpadResultCallback) =
        locked { original.getCard(input, tags, result) }
    override fun getKey(result: PinpadResultCallback) = locked { original.getKey(result) }
    override fun getPIN(input: String, result: PinpadResultCallback) = locked { original.getPIN(input, result) }
    override fun goOnChip(input: String, result: PinpadResultCallback) = locked { original.goOnChip(input, result) }
    /**
     * tags and tagsOpt reach the wrapped pinpad unchanged.
     */
    override fun goOnChip(input: String, tags: String, tagsOpt: String, result: PinpadResultCallback) =
        locked { original.goOnChip(input, tags, tagsOpt, result) }
    override fun removeCard(input: String, result: PinpadResultCallback) = locked { original.removeCard(input, result) }
}
