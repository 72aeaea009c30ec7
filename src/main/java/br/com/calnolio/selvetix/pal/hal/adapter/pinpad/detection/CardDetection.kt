/*
 * Starts pinpad waits for a card or for its removal and reports the outcome to the given listener.
 * Each call launches its own job in a new scope on the given context. Pinpad errors are caught
 * inside the job and handed to the listener, so the returned Job ends normally after a failure.
 * Cancelling the returned Job is how a caller stops a wait.
 */
package br.com.calnolio.selvetix.pal.hal.adapter.pinpad.detection

import br.com.calnolio.payment.domain.datamodel.CardInfo
import br.com.calnolio.payment.domain.event.EventDetectionConfig
import br.com.calnolio.payment.domain.event.EventEnum
import br.com.calnolio.payment.domain.interfaces.DetectCardListener
import br.com.calnolio.payment.domain.interfaces.InternalFlow
import br.com.calnolio.payment.domain.interfaces.RemoveCardListener
import br.com.calnolio.selvetix.hal.api.bc.Pinpad
import br.com.calnolio.selvetix.hal.api.bc.exception.PinpadException
import br.com.calnolio.selvetix.hal.api.bc.ext.checkEventOrThrows
import br.com.calnolio.selvetix.hal.api.bc.ext.removeCardOrThrows
import br.com.calnolio.selvetix.pal.hal.adapter.pinpad.toPalException
import br.com.calnolio.selvetix.pal.hal.callbacks.PinpadCallbacksWrapper
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Asks the cardholder to remove the card and returns once it is out. */
suspend fun detectRemoval(pinpad: Pinpad, listener: InternalFlow.RemoveCardListener) {
    // The listener hears about the prompt before the pinpad command blocks, so the prompt can show
    // while the card is still in.
    listener.onRemoveCard()
    // Suspends until the card is out. A PinpadException here skips onCardRemoved and propagates to
    // the caller.
    pinpad.removeCardOrThrows("REMOVA O CARTAO")
    listener.onCardRemoved()
}

/**
 * Waits for a card (stripe, chip or contactless) or for its removal.
 */
class CardDetectionController(
    private val pinpad: Pinpad,
    callbacksWrapper: PinpadCallbacksWrapper
) {
    fun detectCard(listener: DetectCardListener, validateCard: Boolean, context: CoroutineContext): Job =
        CoroutineScope(context).launch {
            try {
                // When validateCard is set, only a chip insertion is awaited. Otherwise stripe,
                // chip and contactless all count.
                val events = if (validateCard) setOf(EventEnum.CONTACT) else
                    setOf(EventEnum.MAGSTRIPE, EventEnum.CONTACT, EventEnum.CONTACTLESS)
                // The event set goes out serialized, and the pinpad's answer is read back into an
                // EventEnum.
                val event = EventEnum.deserialize(pinpad.checkEventOrThrows(EventDetectionConfig(events).serialize()))
                // Any event outside the three mapped ones reaches the listener as a null capture
                // mode.
                listener.onCardDetected(
                    when (event) {
                        EventEnum.MAGSTRIPE -> CardInfo.CaptureModeEnum.MAG
                        EventEnum.CONTACT -> CardInfo.CaptureModeEnum.ICC
                        EventEnum.CONTACTLESS -> CardInfo.CaptureModeEnum.PICC
                        else -> null
                    }
                )
            } catch (e: PinpadException) {
                // Only PinpadException is caught here. Other exceptions, cancellation included,
                // leave the job uncaught.
                listener.onError(e.toPalException().toResult())
            }
        }

    fun removeCard(listener: RemoveCardListener, context: CoroutineContext): Job =
        CoroutineScope(context).launch {
            try {
                detectRemoval(pinpad, listener)
            } catch (e: PinpadException) {
                // Here the PinpadException itself goes to the listener, without the toPalException
                // conversion used in detectCard.
                listener.onError(e)
            }
        }
}
