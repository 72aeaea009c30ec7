package br.com.calnolio.selvetix.pal.hal.adapter.pinpad.abort

import br.com.calnolio.selvetix.hal.api.bc.Pinpad
import br.com.calnolio.selvetix.pal.hal.callbacks.PinpadCallbacksWrapper
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.runBlocking

/**
 * Stops the running pinpad job: cancelling the coroutine alone, or also aborting the command the
 * pinpad is running.
 */
class AbortController(
    private val pinpad: Pinpad,
    callbacksWrapper: PinpadCallbacksWrapper
) {
    fun cancelAndJoinCoroutine(job: Job?) = runBlocking { job?.cancelAndJoin() }

    /**
     * Cancel first so the job is already cancelled when the aborted command returns. Join only
     * after aborting, since the job may be waiting on the pinpad.
     */
    fun cancelAndAbort(job: Job?) {
        job?.cancel()
        abort()
        cancelAndJoinCoroutine(job)
    }

    fun abort() = pinpad.abort()
}
