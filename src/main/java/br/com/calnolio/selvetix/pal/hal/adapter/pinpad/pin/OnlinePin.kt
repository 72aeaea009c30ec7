/*
 * Captures an online PIN on the pinpad while passing each keypress to the flow.
 * deferredPINInputAsync first places a new callback set in the shared wrapper, with a PinKeyEvent
 * as key handler when the flow's callback takes PIN events. It may then open the PED keyboard
 * activity. Only after that does it start getPIN in an async job and turn the answer into
 * PinCryptInfo. The wrapping must come before getPIN, or key events would reach the previous
 * flow's callbacks.
 */
package br.com.calnolio.selvetix.pal.hal.adapter.pinpad.pin

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import br.com.calnolio.payment.domain.datamodel.PinCryptInfo
import br.com.calnolio.payment.domain.interfaces.PaymentApi
import br.com.calnolio.selvetix.bcap.compiler.generated.deserializePinCryptInfo
import br.com.calnolio.selvetix.hal.api.bc.Pinpad
import br.com.calnolio.selvetix.hal.api.bc.exception.PinpadException
import br.com.calnolio.selvetix.hal.api.bc.ext.getPINOrThrows
import br.com.calnolio.selvetix.pal.hal.adapter.pinpad.callbacks
import br.com.calnolio.selvetix.pal.hal.adapter.pinpad.processor.StonePedActivity
import br.com.calnolio.selvetix.pal.hal.adapter.pinpad.toPalException
import br.com.calnolio.selvetix.pal.hal.callbacks.PinpadCallbacksWrapper
import br.com.calnolio.selvetix.settings.client.domain.TerminalSettingsManager
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

/**
 * Counts typed PIN digits for the masked display and beeps on each key.
 */
class PinKeyEvent(private val callback: PaymentApi.EmvPinCallback, private val beep: MediaPlayer?) {
    /**
     * Digits typed since the start or the last clear. Only CLEAR lowers it.
     */
    private var digits = 0

    fun handleKeyEvent(keyCode: Int): Int {
        // Keys '1','2',CLEAR,'3' report 1, 2, 0, 1 to the flow. Any other key returns at once,
        // with no beep and no report.
        when (keyCode) {
            CLEAR -> digits = 0
            in '0'.code..'9'.code -> digits++
            else -> return 0
        }
        // Without a MediaPlayer the key is counted silently.
        beep?.start()
        callback.onPinKeyEvent(digits)
        // The pinpad gets 0 for every key, counted or ignored.
        return 0
    }

    companion object {
        private const val CLEAR = 12
    }
}

/**
 * Online PIN capture (GPN) for a magnetic stripe or contactless card.
 */
class OnlinePinController(
    private val context: Context,
    private val pinpad: Pinpad,
    private val callbacksWrapper: PinpadCallbacksWrapper,
    private val beep: MediaPlayer?,
    terminalSettings: TerminalSettingsManager?,
    private val hasPedKeyboard: Boolean = false
) {
    fun deferredPINInputAsync(
        data: String,
        coreEmvCallback: PaymentApi.EmvCallback,
        coroutineContext: CoroutineContext
    ): Deferred<PinCryptInfo> {
        // A callback that is not an EmvPinCallback gives no counter, so no key handler is
        // installed.
        val keyEvent = (coreEmvCallback as? PaymentApi.EmvPinCallback)?.let { PinKeyEvent(it, beep) }
        // Replaces whatever set the previous flow wrapped. Only the key handler does any work
        // here.
        callbacksWrapper.wrap(callbacks({}, null, { _, _, _, _ -> }, keyEvent?.let { it::handleKeyEvent }))
        if (hasPedKeyboard) {
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a Context that may not be
            // an Activity.
            context.startActivity(Intent(context, StonePedActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        // Failures surface when the caller awaits the Deferred.
        return CoroutineScope(coroutineContext).async {
            try {
                pinpad.getPINOrThrows(data).deserializePinCryptInfo()
            } catch (e: PinpadException) {
                // Callers see a PalException rather than the pinpad's exception.
                throw e.toPalException()
            } finally {
                // Runs on success and on failure. When no PED activity is open, onClosePed is null
                // and nothing happens.
                StonePedActivity.onClosePed?.invoke()
            }
        }
    }
}
