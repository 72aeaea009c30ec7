/*
 * Runs one card read and payment cycle on the pinpad as a suspendable callable that takes a
 * coroutine scope. It chooses which card interfaces to listen on and waits for a card event, then
 * splits. A magnetic stripe swipe goes to the callback's mag flow. Chip and contactless cards go
 * through get-card, application selection, go-on-chip, online processing and finish-chip, each
 * step feeding its raw pinpad response into the next. The EMV callback is asked and notified at
 * each stage, while the controller supplies the pinpad, terminal settings, AID tables and helpers.
 * Normal completion and handled pinpad or PAL failures end by waiting for card removal, unless the
 * scope is no longer active.
 */
package br.com.calnolio.selvetix.pal.hal.adapter.pinpad.processor

import br.com.calnolio.payment.domain.cards.CardEventTracks
import br.com.calnolio.payment.domain.datamodel.CardInfo
import br.com.calnolio.payment.domain.datamodel.PaymentOnlineResult
import br.com.calnolio.payment.domain.datamodel.PinCryptInfo
import br.com.calnolio.payment.domain.datamodel.Result
import br.com.calnolio.payment.domain.enums.TransTypeEnum
import br.com.calnolio.payment.domain.enums.orUndefined
import br.com.calnolio.payment.domain.event.EventDetectionConfig
import br.com.calnolio.payment.domain.event.EventEnum
import br.com.calnolio.payment.domain.exception.PalException
import br.com.calnolio.payment.domain.interfaces.InternalFlow
import br.com.calnolio.payment.domain.interfaces.PaymentApi
import br.com.calnolio.payment.domain.transaction.SmartCardTransaction
import br.com.calnolio.payment.domain.transaction.Transaction
import br.com.calnolio.payment.domain.transaction.TransactionFinalStatusEnum
import br.com.calnolio.payment.domain.transaction.TransactionStatusEnum
import br.com.calnolio.selvetix.bcap.compiler.generated.deserializeCardData
import br.com.calnolio.selvetix.bcap.compiler.generated.deserializeCardEventTracks
import br.com.calnolio.selvetix.bcap.compiler.generated.deserializeCardProcessTracks
import br.com.calnolio.selvetix.bcap.compiler.generated.deserializeSmartCardTransactionOutput
import br.com.calnolio.selvetix.bcap.compiler.generated.serialize
import br.com.calnolio.selvetix.emv.tlv.TLVDataList
import br.com.calnolio.selvetix.hal.api.bc.exception.PinpadException
import br.com.calnolio.selvetix.hal.api.bc.ext.getCardOrThrows
import br.com.calnolio.selvetix.hal.api.bc.ext.getDUKPTOrThrows
import br.com.calnolio.selvetix.hal.api.bc.ext.getTimeStampOrThrows
import br.com.calnolio.selvetix.hal.api.bc.ext.checkEventOrThrows
import br.com.calnolio.selvetix.hal.api.bc.ext.finishChipOrThrows
import br.com.calnolio.selvetix.hal.api.bc.ext.goOnChipOrThrows
import br.com.calnolio.selvetix.pal.hal.TerminalSettingsConfigs
import br.com.calnolio.selvetix.pal.hal.adapter.pinpad.toPalException
import br.com.calnolio.selvetix.pal.hal.adapter.pinpad.command.detectPresence
import br.com.calnolio.selvetix.pal.hal.adapter.pinpad.detection.detectRemoval
import br.com.calnolio.selvetix.pal.hal.extensions.getOrFalse
import br.com.calnolio.selvetix.pal.hal.extensions.activeHasFallbackEnabled
import br.com.calnolio.selvetix.pal.hal.extensions.activeInputAmount
import br.com.calnolio.selvetix.pal.hal.extensions.activeInsertCard
import br.com.calnolio.selvetix.pal.hal.extensions.activeCardInsertedOrSwiped
import br.com.calnolio.selvetix.pal.hal.extensions.activeReTapCard
import br.com.calnolio.selvetix.pal.hal.extensions.activeCheckApplicationSelection
import br.com.calnolio.selvetix.pal.hal.extensions.activeRequiredTags
import br.com.calnolio.selvetix.pal.hal.extensions.activeCheckCvmRules
import br.com.calnolio.selvetix.pal.hal.extensions.activePassiveOnlineProc
import br.com.calnolio.selvetix.pal.hal.extensions.activeOnResult
import br.com.calnolio.selvetix.pal.hal.extensions.activeOnMagFlow
import br.com.calnolio.selvetix.pal.hal.extensions.extractTags
import br.com.calnolio.selvetix.pal.hal.extensions.prefixWithLen
import br.com.calnolio.selvetix.pal.hal.extensions.extractIssuerScriptResult
import br.com.calnolio.selvetix.pal.hal.extensions.isZeroBytesIssuerScriptResults

import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

// Coroutine body of CardProcessorController.descriptiveProcess: detects the card, runs the
// EMV flow through the callback and finally waits for the card to be removed.
internal class DescriptiveProcessEmvLambda(
    private val coreEmvCallback: PaymentApi.EmvCallback,
    private val controller: CardProcessorController,
    private val removeCardListener: InternalFlow.RemoveCardListener
) {

    /**
     * Any return@process inside the block (mag flow, rejected application selection, denied
     * go-on-chip) still falls through to detectRemoval below; exceptions skip it and are handled
     * by the catch clauses instead.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            run process@{
                // The fallback state is read once and affects both the insert-card prompt and
                // whether contactless is listened for.
                val checkIfIsFallbackApplied: Boolean = coreEmvCallback.activeHasFallbackEnabled()
                val currentTransactionType: TransTypeEnum = coreEmvCallback.currentTransactionType.orUndefined()
                val appTypeBinary = currentTransactionType.appType
                // The amount is truncated to Int; besides being the transaction amount, a value of
                // zero turns off contactless detection below.
                val inputAmount: Int = coreEmvCallback.activeInputAmount().toInt()

                // Uses the first DUKPT key slot present on the pinpad
                val transactinBitmapTypes: String = run {
                    // Each getDUKPTOrThrows probe throws PinpadException when that slot is absent,
                    // so control falls to the next candidate; if both probes fail, the last string
                    // is used without probing. The chosen string later becomes the pinInfo of the
                    // SmartCardTransaction.
                    val result = try {
                        controller.pinpad.getDUKPTOrThrows("316")
                        "31600000000000000000000000000000000"
                    } catch (ex3: PinpadException) {
                        try {
                            controller.pinpad.getDUKPTOrThrows("308")
                            "30800000000000000000000000000000000"
                        } catch (ex3: PinpadException) {
                            "30500000000000000000000000000000000"
                        }
                    }
                    result
                }

                // This flag is copied into the Transaction and only becomes 1 when contactless is
                // actually added to the detection set.
                var contactlessOn = 0
                val cardPresent: Boolean = controller.pinpad.detectPresence()
                // The prompt is shown only when no card is already in the reader; its argument is
                // true only when contactless is enabled in settings and no fallback is active.
                if (!cardPresent) {
                    if (!controller.terminalSettings.getOrFalse(TerminalSettingsConfigs.isContactlessDisabled) && !checkIfIsFallbackApplied) {
                        coreEmvCallback.activeInsertCard(true)
                    } else {
                        coreEmvCallback.activeInsertCard(false)
                    }
                }

                // Example: contactless enabled, amount 1000, no fallback gives all three
                // interfaces and contactlessOn = 1; the same with fallback gives magstripe and
                // contact only; an amount of 0 gives magstripe and contact whatever the fallback
                // state.
                val detectionEvents = if (!controller.terminalSettings.getOrFalse(TerminalSettingsConfigs.isContactlessDisabled) && inputAmount != 0) {
                    if (checkIfIsFallbackApplied) {
                        setOf(EventEnum.MAGSTRIPE, EventEnum.CONTACT)
                    } else {
                        contactlessOn = 1
                        setOf(EventEnum.MAGSTRIPE, EventEnum.CONTACT, EventEnum.CONTACTLESS)
                    }
                } else {
                    setOf(EventEnum.MAGSTRIPE, EventEnum.CONTACT)
                }

                // A card already in the reader skips event detection and is treated as a contact
                // event, serialized so that one deserialize path handles both cases.
                val eventRaw: String = if (cardPresent) {
                    EventEnum.CONTACT.serialize()
                } else {
                    controller.pinpad.checkEventOrThrows(EventDetectionConfig(detectionEvents).serialize())
                }
                val event: EventEnum = EventEnum.deserialize(eventRaw)
                // The controller receives both the parsed event and its raw form.
                controller.checkIfContactlessTimeout(event, eventRaw)

                // Swipe path: the tracks are parsed from the same raw event string and passed,
                // with the DCC setting, to the callback, and the chip flow is skipped.
                if (event == EventEnum.MAGSTRIPE) {
                    coreEmvCallback.activeCardInsertedOrSwiped(false)
                    // A null parse result raises NullPointerException, which none of the catch
                    // clauses below handle, so it propagates out of invoke.
                    val tracks = (eventRaw.deserializeCardEventTracks()
                        ?: throw NullPointerException("null cannot be cast to non-null type br.com.calnolio.payment.domain.cards.CardEventTracks")).tracks
                    val dccEnabled = controller.terminalSettings.getOrFalse(TerminalSettingsConfigs.isDccEnabled)
                    coreEmvCallback.activeOnMagFlow(tracks, dccEnabled)
                    return@process
                }

                // From here the card was read by contact or contactless, so the callback is told
                // it was inserted or tapped.
                coreEmvCallback.activeCardInsertedOrSwiped(true)
                val timeStamp = controller.pinpad.getTimeStampOrThrows("16")

                // Dual GCR needs all three: a contact event, an extended-AID transaction type and
                // the terminal setting; only then is an application type filter sent.
                val isDualGCR = event == EventEnum.CONTACT && currentTransactionType.isExtendedAIDApplied &&
                    controller.terminalSettings.getOrFalse(TerminalSettingsConfigs.isDualGCRForExtendedAidSupported)

                val transaction = if (isDualGCR) {
                    val filter = AppTypeFilter(currentTransactionType)
                    // The filtered variant carries a yyMMdd date from the controller's date
                    // factory, the FILTERED app type and the serialized filter with its size; the
                    // plain variant uses the transaction type's own app type and no date.
                    Transaction(
                        date = SimpleDateFormat("yyMMdd", Locale.US).format(controller.dateFactory()),
                        transactionType = TransTypeEnum.FILTERED.appType,
                        amount = inputAmount,
                        timestamp = timeStamp,
                        filterSize = filter.size,
                        filter = filter.serialize(),
                        contactlessEnabled = contactlessOn
                    )
                } else {
                    Transaction(
                        transactionType = appTypeBinary,
                        amount = inputAmount,
                        timestamp = timeStamp,
                        contactlessEnabled = contactlessOn
                    )
                }

                // The same tag list is sent on the first call and on both retries, so a change to
                // one call should be mirrored in the others.
                val raw: String = try {
                    controller.pinpad.getCardOrThrows(
                        transaction.serialize(),
                        "845F345F2A9F425F285F2A9F349F71".prefixWithLen()
                    )
                } catch (ex: PinpadException) {
                    when (ex.result.resultCode) {
                        // On result code 86 the user is asked to tap again: notifications are
                        // launched in the scope, the flow waits cdcvmTime, listens for contactless
                        // only and repeats get-card once; a second failure propagates.
                        86 -> {
                            scope.launch { controller.notifyReTapCard() }
                            coreEmvCallback.activeReTapCard()
                            delay(controller.cdcvmTime)
                            scope.launch { controller.notifyApproachCard() }
                            val reTapEvent = controller.pinpad.checkEventOrThrows(
                                EventDetectionConfig(setOf(EventEnum.CONTACTLESS)).serialize()
                            )
                            // The timeout check gets the original event together with the raw
                            // re-tap event.
                            controller.checkIfContactlessTimeout(event, reTapEvent)
                            controller.pinpad.getCardOrThrows(
                                transaction.serialize(),
                                "845F345F2A9F425F285F2A9F349F71".prefixWithLen()
                            )
                        }
                        70 -> {
                            // Code 70 is retried only for the filtered request; the copy restores
                            // the plain app type and clears the filter so the retry matches the
                            // unfiltered variant. Every other code is rethrown.
                            if (!isDualGCR) throw ex
                            // Retries without the application type filter
                            controller.pinpad.getCardOrThrows(
                                (
                                    transaction.copy(transactionType = appTypeBinary, filterSize = 0, filter = "")
                                ).serialize(),
                                "845F345F2A9F425F285F2A9F349F71".prefixWithLen()
                            )
                        }
                        else -> throw ex
                    }
                }

                // The get-card response is parsed twice, for card data and for its GCR tag block,
                // and both feed preProcessTrans.
                val cardData: CardInfo.CardData = raw.deserializeCardData()
                    ?: throw NullPointerException("null cannot be cast to non-null type br.com.calnolio.payment.domain.datamodel.CardInfo.CardData")
                val gcr = raw.extractTags("GCR")
                val captureMode: CardInfo.CaptureModeEnum? = cardData.toCardInfo().captureMode
                // A chip-path read that reports MAG capture aborts with PalException(-2, -210),
                // which the catch clause reports to the callback.
                if (captureMode == CardInfo.CaptureModeEnum.MAG) {
                    throw PalException(-2, -210)
                }
                val cachedTransInfo = controller.preProcessTrans(cardData, gcr)

                // A false answer from the callback ends the flow with no result sent and goes
                // straight to removal detection.
                if (!coreEmvCallback.activeCheckApplicationSelection(cachedTransInfo.aid, cachedTransInfo.pan, cardData.label)) return@process

                // For PICC_MAG captures go-on-chip is skipped; the null raw value then selects
                // ctlsMagstripe PIN info and a null GOC block below.
                val goOnChipRaw: String? = if (captureMode == CardInfo.CaptureModeEnum.PICC_MAG) {
                    null
                } else {
                    val capturedTransactionAmount: Int = coreEmvCallback.activeInputAmount().toInt()
                    // The contactless CVM limit comes from the AID table row at the card's
                    // aidIndex; a missing row or a non-numeric value gives null.
                    val cvmLimit: Long? = controller.tables.queryAidByIndex(cardData.aidIndex)?.cltsCvmLimit?.toLongOrNull()

                    // The null check on captureMode comes after shouldOfferQuotation, so the
                    // quotation check still runs with an empty mode name; DCC is requested only
                    // when both conditions hold.
                    if (controller.shouldOfferQuotation(
                            capturedTransactionAmount,
                            captureMode?.name ?: "",
                            cvmLimit,
                            cachedTransInfo.applicationCurrencyCode ?: "",
                            cachedTransInfo.issuerCountryCode ?: ""
                        ) && captureMode != null
                    ) {
                        coreEmvCallback.getDcc(cachedTransInfo.pan, captureMode)
                    }

                    // The bypass decision is stored in the pinpad's runtime properties before
                    // go-on-chip runs.
                    controller.pinpad.runtimeProperties["BYPASS_ALLOWED"] = controller.checkIfBypassPIN(captureMode, cachedTransInfo)

                    // The tags the callback requires for this capture mode are joined and
                    // length-prefixed to form the go-on-chip tag list.
                    val byRestrictions = coreEmvCallback.activeRequiredTags(captureMode).joinToString("")
                    val smartCardTransaction = SmartCardTransaction(
                        amount = capturedTransactionAmount,
                        pinInfo = transactinBitmapTypes
                    )
                    val chipRaw = controller.pinpad.goOnChipOrThrows(
                        smartCardTransaction.serialize(),
                        byRestrictions.prefixWithLen(),
                        "5F2A9F349F71".prefixWithLen()
                    )
                    // The onClosePed hook, if set, is called once go-on-chip has returned.
                    StonePedActivity.onClosePed?.invoke()
                    chipRaw
                }

                // On the PICC_MAG path deserialize receives null; a DENIED status reports result
                // code -7 with the capture mode name and stops the flow.
                if (TransactionStatusEnum.deserialize(goOnChipRaw) == TransactionStatusEnum.DENIED) {
                    coreEmvCallback.activeOnResult(
                        Result.builder()
                            .resultCode(-7)
                            .message(captureMode?.name)
                            .build()
                    )
                    return@process
                }

                val pinCryptInfo: PinCryptInfo = goOnChipRaw?.let { txRaw ->
                    (txRaw.deserializeSmartCardTransactionOutput()
                        ?: throw NullPointerException("null cannot be cast to non-null type br.com.calnolio.payment.domain.datamodel.PinCryptInfo.SmartCardTransactionOutput"))
                        .toPinCryptInfo()
                } ?: PinCryptInfo.ctlsMagstripe()

                // Null on the PICC_MAG path, and passed as such to the CVM check and online
                // processing.
                val goc: String? = goOnChipRaw?.let { txRaw -> txRaw.extractTags("GOC") }

                // The same AID table lookup as above, repeated to get the CVM limit for the rules
                // check.
                val cvmLimit2: Long? = controller.tables.queryAidByIndex(cardData.aidIndex)?.cltsCvmLimit?.toLongOrNull()
                coreEmvCallback.activeCheckCvmRules(goc, cvmLimit2)
                // The capture mode is set on the PIN info after the CVM check and before online
                // processing reads it.
                pinCryptInfo.captureMode = captureMode

                // A null online result aborts with PalException(-2, -209).
                val payResult = coreEmvCallback.activePassiveOnlineProc(goc, cachedTransInfo, pinCryptInfo)
                    ?: throw PalException(-2, -209)

                // A contactless read whose online result code is the string "1023" becomes a
                // PalException with category -38 and result -3, and finish-chip is not run.
                if (event == EventEnum.CONTACTLESS && payResult.resultCode == "1023") {
                    throw PalException(Result.builder().categoryCode(-38).resultCode(-3).build())
                }

                // Finish-chip uses the callback's requiredCaptureTags, not the per-mode list used
                // for go-on-chip.
                val byRestrictions2 = coreEmvCallback.requiredCaptureTags().joinToString("")
                // The capture mode is recomputed from cardData; PICC_MAG skips finish-chip,
                // leaving finishRaw, fnc and the final status null.
                val finishRaw: String? = if (cardData.toCardInfo().captureMode != CardInfo.CaptureModeEnum.PICC_MAG) {
                    controller.pinpad.finishChipOrThrows(
                        payResult.serialize(),
                        byRestrictions2.prefixWithLen()
                    )
                } else null

                var fnc: String? = finishRaw?.let { it.extractTags("FNC") }
                // When the FNC block has no 9F5B entry, the issuer script result from the finish
                // response is appended under that tag unless it is all zero bytes; any exception
                // here leaves fnc as it was.
                if (!TLVDataList.fromBinary(fnc ?: "").contains("9F5B")) {
                    try {
                        val issuerScriptResult: String = finishRaw?.extractIssuerScriptResult() ?: ""
                        if (!issuerScriptResult.isZeroBytesIssuerScriptResults()) {
                            fnc = fnc + "9F5B" + issuerScriptResult
                        }
                    } catch (ex4: Exception) {
                        // eat exception
                    }
                }

                // The final status is null when finish-chip was skipped; it is combined with the
                // online result and code to give the reported result code.
                val transactionFinalStatusEnum: TransactionFinalStatusEnum? =
                    finishRaw?.let { TransactionFinalStatusEnum.deserialize(it) }
                val resultCode: Int = TransactionFinalStatusEnum.toResultCode(
                    transactionFinalStatusEnum,
                    payResult.onlineResult,
                    payResult.resultCode
                )

                // Only a FAILED online result passes its result code on as the message.
                val errorMessage: String? =
                    if (payResult.onlineResult == PaymentOnlineResult.OnlineResultEnum.FAILED) payResult.resultCode else null

                coreEmvCallback.activeOnResult(
                    Result.builder()
                        .resultCode(resultCode)
                        .message(errorMessage)
                        .iccRelatedData(fnc)
                        .build()
                )
            }
            // Reached after normal completion or any early return@process.
            detectRemoval(controller.pinpad, removeCardListener)
        } catch (e: IllegalStateException) {
            // An IllegalStateException is only logged; no result is reported and card removal is
            // not awaited.
            controller.logger.info("already cancelled ", e)
        } catch (ex2: PinpadException) {
            // Pinpad errors call the onClosePed hook, return silently once the scope is cancelled,
            // and otherwise are reported as a converted PalException result; failures while
            // waiting for removal are swallowed by runCatching.
            StonePedActivity.onClosePed?.invoke()
            if (!scope.isActive) return
            coreEmvCallback.activeOnResult(ex2.toPalException().toResult())
            runCatching { detectRemoval(controller.pinpad, removeCardListener) }
        } catch (ex: PalException) {
            // PalException, including the codes raised in the flow above, gets the same handling
            // without conversion.
            StonePedActivity.onClosePed?.invoke()
            if (!scope.isActive) return
            coreEmvCallback.activeOnResult(ex.toResult())
            runCatching { detectRemoval(controller.pinpad, removeCardListener) }
        }
    }
}
