/*
 * Turns pinpad commands into calls that either return the output text or throw PinpadException.
 * Synchronous commands pass their PinpadResult through outputOrThrows; asynchronous ones go
 * through awaitOrThrows, which suspends the coroutine until the callback answers. Each wrapper
 * passes a fixed three-letter command code, used only when a failure result has to be built
 * locally.
 */
package br.com.calnolio.selvetix.hal.api.bc.ext

import br.com.calnolio.selvetix.hal.api.bc.Pinpad
import br.com.calnolio.selvetix.hal.api.bc.PinpadResult
import br.com.calnolio.selvetix.hal.api.bc.PinpadResultCallback
import br.com.calnolio.selvetix.hal.api.bc.exception.PinpadException
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * A null result becomes code -1 under the given command, so it throws too; a successful result
 * with null output yields "".
 */
private fun PinpadResult?.outputOrThrows(command: String): String {
    val result = this ?: PinpadResult(command, -1)
    if (result.resultCode != 0) throw PinpadException(result)
    return result.output ?: ""
}

/**
 * Starts an asynchronous command and suspends until its callback answers; a non-zero code
 * (immediate or in the answer) throws [PinpadException].
 */
private suspend fun awaitOrThrows(command: String, start: (PinpadResultCallback) -> Int): String =
    suspendCancellableCoroutine<PinpadResult> { continuation ->
        val code = start { if (continuation.isActive) continuation.resume(it) }
        // A non-zero start code resumes the coroutine with a result holding that code, e.g. 11
        // from getCard gives PinpadResult("GCR", 11) and then "GCR failed: 11"; the isActive
        // checks keep a second resume from happening once the coroutine is resumed or cancelled.
        if (code != 0 && continuation.isActive) continuation.resume(PinpadResult(command, code))
    }.outputOrThrows(command)

fun Pinpad.getTimeStampOrThrows(input: String): String = getTimeStamp(input).outputOrThrows("GTS")

fun Pinpad.getDUKPTOrThrows(input: String): String = getDUKPT(input).outputOrThrows("GDU")

fun Pinpad.finishChipOrThrows(input: String, tags: String): String = finishChip(input, tags).outputOrThrows("FNC")

/**
 * it is the callback that awaitOrThrows builds to resume the coroutine.
 */
suspend fun Pinpad.getCardOrThrows(input: String): String = awaitOrThrows("GCR") { getCard(input, it) }

suspend fun Pinpad.getCardOrThrows(input: String, tags: String): String =
    awaitOrThrows("GCR") { getCard(input, tags, it) }

suspend fun Pinpad.goOnChipOrThrows(input: String, tags: String, tagsOpt: String): String =
    awaitOrThrows("GOC") { goOnChip(input, tags, tagsOpt, it) }

suspend fun Pinpad.checkEventOrThrows(input: String): String = awaitOrThrows("CKE") { checkEvent(input, it) }

suspend fun Pinpad.removeCardOrThrows(input: String): String = awaitOrThrows("RMC") { removeCard(input, it) }

suspend fun Pinpad.genericCmdOrThrows(input: String): String = awaitOrThrows("GEN") { genericCmd(input, it) }

suspend fun Pinpad.getPINOrThrows(input: String): String = awaitOrThrows("GPN") { getPIN(input, it) }
