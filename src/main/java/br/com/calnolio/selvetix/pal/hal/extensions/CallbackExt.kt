/*
 * Wraps flow callbacks so each call first checks that the calling coroutine is still active. Every
 * active* helper passes through the private active function, which checks once and then runs the
 * callback on the same thread. The scoped* helpers instead launch the callback in a given scope
 * and return its Job without waiting. getOrFalse reads a boolean setting, falling back to false.
 */
package br.com.calnolio.selvetix.pal.hal.extensions

import br.com.calnolio.payment.domain.datamodel.CachedTransInfo
import br.com.calnolio.payment.domain.datamodel.CardInfo
import br.com.calnolio.payment.domain.datamodel.PinCryptInfo
import br.com.calnolio.payment.domain.datamodel.Result
import br.com.calnolio.payment.domain.interfaces.PaymentApi.EmvCallback
import br.com.calnolio.payment.domain.interfaces.ReadCardInfoListener
import br.com.calnolio.selvetix.settings.client.domain.TerminalSettingsManager
import br.com.calnolio.selvetix.settings.client.domain.model.TerminalSettingsConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

// The active* calls reach the flow only while the calling job is active: a cancelled job throws
// CancellationException (an IllegalStateException) instead.

suspend fun EmvCallback.activeInputAmount(): Int = active { inputAmount() }

/**
 * Also reached through activeHasFallbackDisabledInt, which therefore gets the same cancellation
 * check.
 */
suspend fun EmvCallback.activeHasFallbackEnabled(): Boolean = active { hasFallbackEnabled() }

/** 0 turns contactless off while a stripe fallback is running, 1 keeps it on. */
suspend fun EmvCallback.activeHasFallbackDisabledInt(): Int = if (activeHasFallbackEnabled()) 0 else 1

suspend fun EmvCallback.activeInsertCard(contactlessAllowed: Boolean) = active { insertCard(contactlessAllowed) }

suspend fun EmvCallback.activeCardInsertedOrSwiped(isChip: Boolean) = active { cardInsertedOrSwiped(isChip) }

suspend fun EmvCallback.activeReTapCard() = active { reTapCard() }

/**
 * The flow's answer is returned unchanged.
 */
suspend fun EmvCallback.activeCheckApplicationSelection(aid: String, pan: String, label: String): Boolean =
    active { checkApplicationSelection(aid, pan, label) }

/**
 * The capture mode may be null, and it is passed on as is.
 */
suspend fun EmvCallback.activeRequiredTags(captureMode: CardInfo.CaptureModeEnum?): Array<String> =
    active { requiredTags(captureMode) }

suspend fun EmvCallback.activeCheckCvmRules(tags: String?, cvmLimit: Long?) = active { checkCvmRules(tags, cvmLimit) }

/**
 * Only the tags may be null. The cached info and PIN data are required.
 */
suspend fun EmvCallback.activePassiveOnlineProc(tags: String?, info: CachedTransInfo, pinCryptInfo: PinCryptInfo) =
    active { passiveOnlineProc(tags, info, pinCryptInfo) }

suspend fun EmvCallback.activeOnMagFlow(tracks: Array<String>, isDccEnabled: Boolean) = active { onMagFlow(tracks, isDccEnabled) }

suspend fun EmvCallback.activeOnMagReadCardInfo(tracks: Array<String>, listener: ReadCardInfoListener) =
    active { onMagReadCardInfo(tracks, listener) }

/**
 * A result for a cancelled job is never delivered: the check throws first.
 */
suspend fun EmvCallback.activeOnResult(result: Result) = active { onResult(result) }

suspend fun ReadCardInfoListener.activeOnCardReading() = active { onCardReading() }

suspend fun ReadCardInfoListener.activeOnCardInfo(cardInfo: CardInfo) = active { onCardInfo(cardInfo) }

suspend fun ReadCardInfoListener.activeOnError(result: Result) = active { onError(result) }

/**
 * The block does not suspend, so cancellation is checked only before it runs. A cancel that
 * arrives during the callback does not interrupt it.
 */
private suspend fun <T> active(block: () -> T): T {
    // Throws if the current job is cancelled or already completed.
    currentCoroutineContext().ensureActive()
    return block()
}

/** PIN entry asked by the pinpad; told to the flow outside the pinpad's callback thread. */
fun scopedInsertPassword(callback: EmvCallback, isOnline: Boolean, remainingTries: Int, scope: CoroutineScope) =
    scope.launch { callback.insertPassword(isOnline, remainingTries) }

/**
 * Unlike activeReTapCard, this checks no cancellation and does not make the caller wait.
 */
fun scopedReTapCard(callback: EmvCallback, scope: CoroutineScope) = scope.launch { callback.reTapCard() }

/** The setting's value, false without settings. */
fun TerminalSettingsManager?.getOrFalse(config: TerminalSettingsConfig<Boolean>): Boolean = this?.get(config) ?: false
