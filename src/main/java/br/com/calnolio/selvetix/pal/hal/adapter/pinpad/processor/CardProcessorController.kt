/*
 * Drives a pinpad through card reading and full card processing, and reports progress and outcomes
 * to the payment core through listener and EMV callbacks. The public readCard and process each
 * choose an event-based or a descriptive variant from a terminal setting. Every variant first
 * registers pinpad callbacks through callbacksWrapper, then launches one coroutine that talks to
 * the pinpad and ends by waiting for card removal. The returned Job is the same one the registered
 * cancel lambda stops, so the caller and the pinpad callback share one cancellation handle. Chip
 * processing runs getCard, goOnChip, an online step through the core callback and finishChip, then
 * builds a Result from the final status and the returned tags. preProcessTrans, checkIfBypassPIN
 * and shouldOfferQuotation supply card data and decisions along that path.
 */
package br.com.calnolio.selvetix.pal.hal.adapter.pinpad.processor

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import br.com.calnolio.payment.domain.datamodel.CachedTransInfo
import br.com.calnolio.payment.domain.datamodel.CardInfo
import br.com.calnolio.payment.domain.datamodel.CardInfo.CaptureModeEnum
import br.com.calnolio.payment.domain.datamodel.PaymentOnlineResult
import br.com.calnolio.payment.domain.datamodel.PinCryptInfo
import br.com.calnolio.payment.domain.datamodel.Result
import br.com.calnolio.payment.domain.enums.orUndefined
import br.com.calnolio.payment.domain.event.EventDetectionConfig
import br.com.calnolio.payment.domain.event.EventEnum
import br.com.calnolio.payment.domain.exception.PalException
import br.com.calnolio.payment.domain.interfaces.InternalFlow
import br.com.calnolio.payment.domain.interfaces.PaymentApi
import br.com.calnolio.payment.domain.interfaces.ReadCardInfoListener
import br.com.calnolio.payment.domain.transaction.SmartCardTransaction
import br.com.calnolio.payment.domain.transaction.Transaction
import br.com.calnolio.payment.domain.transaction.TransactionFinalStatusEnum
import br.com.calnolio.payment.domain.transaction.TransactionStatusEnum
import br.com.calnolio.payment.domain.utils.Utils
import br.com.calnolio.selvetix.bcap.compiler.generated.deserializeCardData
import br.com.calnolio.selvetix.bcap.compiler.generated.deserializeCardEventTracks
import br.com.calnolio.selvetix.bcap.compiler.generated.deserializeCardProcessTracks
import br.com.calnolio.selvetix.bcap.compiler.generated.deserializeSmartCardTransactionOutput
import br.com.calnolio.selvetix.bcap.compiler.generated.serialize
import br.com.calnolio.selvetix.emv.tlv.TLVDataList
import br.com.calnolio.selvetix.hal.api.bc.Pinpad
import br.com.calnolio.selvetix.hal.api.bc.exception.PinpadException
import br.com.calnolio.selvetix.hal.api.bc.ext.checkEventOrThrows
import br.com.calnolio.selvetix.hal.api.bc.ext.finishChipOrThrows
import br.com.calnolio.selvetix.hal.api.bc.ext.getCardOrThrows
import br.com.calnolio.selvetix.hal.api.bc.ext.getDUKPTOrThrows
import br.com.calnolio.selvetix.hal.api.bc.ext.getTimeStampOrThrows
import br.com.calnolio.selvetix.hal.api.bc.ext.goOnChipOrThrows
import br.com.calnolio.selvetix.pal.hal.TerminalSettingsConfigs
import br.com.calnolio.selvetix.pal.hal.adapter.pinpad.callbacks
import br.com.calnolio.selvetix.pal.hal.adapter.pinpad.toPalException
import br.com.calnolio.selvetix.pal.hal.adapter.pinpad.command.retrieveTags
import br.com.calnolio.selvetix.pal.hal.adapter.pinpad.detection.detectRemoval
import br.com.calnolio.selvetix.pal.hal.adapter.pinpad.pin.PinKeyEvent
import br.com.calnolio.selvetix.pal.hal.adapter.pinpad.tables.Tables
import br.com.calnolio.selvetix.pal.hal.callbacks.PinpadCallbacksWrapper
import br.com.calnolio.selvetix.pal.hal.extensions.activeCardInsertedOrSwiped
import br.com.calnolio.selvetix.pal.hal.extensions.activeCheckApplicationSelection
import br.com.calnolio.selvetix.pal.hal.extensions.activeCheckCvmRules
import br.com.calnolio.selvetix.pal.hal.extensions.activeHasFallbackDisabledInt
import br.com.calnolio.selvetix.pal.hal.extensions.activeInputAmount
import br.com.calnolio.selvetix.pal.hal.extensions.activeOnMagFlow
import br.com.calnolio.selvetix.pal.hal.extensions.activeOnMagReadCardInfo
import br.com.calnolio.selvetix.pal.hal.extensions.activePassiveOnlineProc
import br.com.calnolio.selvetix.pal.hal.extensions.activeReTapCard
import br.com.calnolio.selvetix.pal.hal.extensions.activeRequiredTags
import br.com.calnolio.selvetix.pal.hal.extensions.activeOnResult
import br.com.calnolio.selvetix.pal.hal.extensions.activeOnCardInfo
import br.com.calnolio.selvetix.pal.hal.extensions.activeOnCardReading
import br.com.calnolio.selvetix.pal.hal.extensions.activeOnError
import br.com.calnolio.selvetix.pal.hal.extensions.getOrFalse
import br.com.calnolio.selvetix.pal.hal.extensions.amountIsLowerThanCvm
import br.com.calnolio.selvetix.pal.hal.extensions.currencyCodeIsInternational
import br.com.calnolio.selvetix.pal.hal.extensions.issuerIsForeign
import br.com.calnolio.selvetix.pal.hal.extensions.extractIssuerScriptResult
import br.com.calnolio.selvetix.pal.hal.extensions.isZeroBytesIssuerScriptResults
import br.com.calnolio.selvetix.pal.hal.extensions.prefixWithLen
import br.com.calnolio.selvetix.pal.hal.extensions.extractTags
import br.com.calnolio.selvetix.pal.hal.extensions.scopedInsertPassword
import br.com.calnolio.selvetix.pal.hal.extensions.scopedReTapCard
import br.com.calnolio.selvetix.settings.client.domain.TerminalSettingsManager
import java.util.Date
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * This class is responsible for process card reading and processing using callbacks.
 */
class CardProcessorController(
    private val androidContext: Context,
    internal val pinpad: Pinpad,
    private val callbacksWrapper: PinpadCallbacksWrapper,
    private val beep: MediaPlayer,
    internal val tables: Tables = Tables(),
    internal val cdcvmTime: Long = CDCVM_TIME_MILI,
    internal val dateFactory: () -> Date = ::Date,
    internal val terminalSettings: TerminalSettingsManager? = null,
    /**
     * Indicates whether the terminal has a PED keyboard to be shown on PIN entry.
     */
    private val hasPedKeyboard: Boolean = false,
) {
    /**
     * Within this class it logs only the IllegalStateException caught by each launched coroutine.
     */
    val logger: Logger =
        LoggerFactory.getLogger(CardProcessorController::class.java)

    companion object {
        // Default for cdcvmTime, in milliseconds: how long eventProcess waits after asking for a
        // re-tap before it reads the card again.
        const val CDCVM_TIME_MILI = 10000L
        // Hex tag list that preProcessTrans reads from the pinpad, sent as is, when its caller
        // passes no TLV list or an empty one.
        const val CARD_REQUEST_TAGS = "845F345F2A9F425F28"
        // Sent, length-prefixed, with every getCard call in both process variants; eventProcess
        // extracts the returned tags and hands them to preProcessTrans.
        const val PRE_PROCESS_TAGS = "845F345F2A9F425F285F2A9F349F71"
        // Passed, length-prefixed, as the third argument of goOnChipOrThrows in both process
        // variants.
        const val CHIP_AUX_TAGS = "5F2A9F349F71"
        // Stored for a tag that is absent from a TLV list that was read. NON_EXISTENT_TAG, by
        // contrast, marks a value that was never looked up.
        private const val NON_PRESENT_TAG = ""
        // These values go into Transaction.contactlessEnabled. CONTACTLESS_DISABLED is forced when
        // contactless is switched off in settings or when the current amount is 0.
        private const val CONTACTLESS_DISABLED = 0
        private const val CONTACTLESS_ENABLED = 1
        // A null typed as Void?. Casting it to String? yields null, which preProcessTrans uses for
        // the fields it leaves unset.
        private val NON_EXISTENT_TAG: Void? = null
        // For a contactless event, a checkEvent output equal to this string makes
        // checkIfContactlessTimeout throw a PalException.
        private const val CONTACTLESS_TIMEOUT = "30"

        // Key under which the answer of checkIfBypassPIN is stored in pinpad.runtimeProperties
        // before goOnChip runs.
        private const val KEY_PIN_BYPASS_ENABLED = "BYPASS_ALLOWED"
        // AID prefixes for which checkIfBypassPIN always answers false, whatever the capture mode.
        private val NOT_BYPASS_AIDS =
            listOf("A0000004945010", "A0000004945020", "A0000004945050", "A0000004945030")
    }

    /**
     * Waits for a card and reports it through readCardInfoListener without running a payment. The
     * event or descriptive variant is chosen on each call from the event-based-callback setting.
     * Cancelling the returned Job stops the reading.
     */
    fun readCard(
        readCardInfoListener: ReadCardInfoListener,
        coreEmvCallback: PaymentApi.EmvCallback,
        context: CoroutineContext = Dispatchers.Default,
        scope: CoroutineScope = CoroutineScope(context)
    ): Job =
        if (terminalSettings.getOrFalse(TerminalSettingsConfigs.isEventBasedCallbackEnabled))
            eventReadCard(readCardInfoListener, coreEmvCallback, context, scope)
        else
            descriptiveReadCard(readCardInfoListener, coreEmvCallback, context, scope)

    /**
     * Runs the full payment flow for one card, reports the outcome through coreEmvCallback, then
     * waits for removal through removeCardListener. coreEmvCallback must also be a
     * PaymentApi.EmvPinCallback, because both variants cast it while building the PinKeyEvent
     * handler. Otherwise a ClassCastException is thrown before anything is launched.
     */
    fun process(
        coreEmvCallback: PaymentApi.EmvCallback,
        removeCardListener: InternalFlow.RemoveCardListener,
        context: CoroutineContext = Dispatchers.Default,
        scope: CoroutineScope = CoroutineScope(context)
    ): Job =
        if (terminalSettings.getOrFalse(TerminalSettingsConfigs.isEventBasedCallbackEnabled))
            eventProcess(coreEmvCallback, removeCardListener, context, scope)
        else
            descriptiveProcess(coreEmvCallback, removeCardListener, context, scope)

    /**
     * Reads a card with one getCard call and branches on the capture mode in the returned card
     * data. readCardInfoListener must also implement InternalFlow.RemoveCardListener, because
     * every exit path except the IllegalStateException one casts it for detectRemoval.
     */
    private fun eventReadCard(
        readCardInfoListener: ReadCardInfoListener,
        coreEmvCallback: PaymentApi.EmvCallback,
        context: CoroutineContext = Dispatchers.Default,
        scope: CoroutineScope = CoroutineScope(context)
    ): Job {

        // Guards the event lambda so that activeOnCardReading is launched at most once per call,
        // however many pinpad events arrive.
        var cardReadingNotified = false
        // Assigned only after the callbacks are registered. The cancel lambda reads it through the
        // closure, so a cancel that arrives before the launch finds null and does nothing.
        var detectRemovalJob: Job? = null

        // Registration happens before the launch, so the lambdas are already in place when getCard
        // runs. The third lambda ignores its arguments and returns 0.
        callbacksWrapper.wrap(
            callbacks(
                { detectRemovalJob?.cancel() },
                { _, _ ->
                    if (!cardReadingNotified) {
                        cardReadingNotified = true
                        // Launched in scope, so the lambda returns 0 at once instead of waiting
                        // for the listener.
                        scope.launch { readCardInfoListener.activeOnCardReading() }
                    }
                    0
                },
                { _, _, _, _ -> 0 }
            )
        )

        // The timestamp, getCard, the branch on capture mode and the removal wait all run in this
        // Job, and readCard returns it.
        detectRemovalJob = scope.launch(context) {
            try {
                val timestamp = pinpad.getTimeStampOrThrows("16")
                val txnData =
                    (Transaction(timestamp = timestamp)).serialize()
                val output = pinpad.getCardOrThrows(txnData)

                val cardData = output.deserializeCardData()
                // captureMode picks the branch. MAG sends the tracks to the magstripe handler;
                // ICC, PICC and PICC_MAG deliver the converted CardInfo; any other mode, including
                // null, throws PalException.
                val captureMode = cardData.toCardInfo().captureMode

                when (captureMode) {
                    CaptureModeEnum.MAG -> {
                        // In this branch the listener is told about the reading directly, besides
                        // any notice already launched from the event lambda.
                        readCardInfoListener.activeOnCardReading()
                        val tracks =
                            output.deserializeCardProcessTracks().tracks
                        coreEmvCallback.activeOnMagReadCardInfo(tracks, readCardInfoListener)
                    }
                    CaptureModeEnum.ICC, CaptureModeEnum.PICC, CaptureModeEnum.PICC_MAG ->
                        readCardInfoListener.activeOnCardInfo(cardData.toCardInfo())
                    else -> throw PalException(
                        -99,
                        -98,
                        "Invalid checkEvent event, shouldn't happen now"
                    )
                }
                // On success the coroutine first waits for card removal and only then calls
                // pinpad.abort(). The error paths below never call abort.
                detectRemoval(pinpad, readCardInfoListener as InternalFlow.RemoveCardListener)
                pinpad.abort()
            } catch (e: IllegalStateException) {
                // An IllegalStateException is only logged: nothing reaches the listener and
                // removal is not awaited.
                logger.info("already cancelled ", e)
            } catch (e: PinpadException) {
                // Once the Job is no longer active, pinpad errors are dropped instead of being
                // reported.
                if (!isActive) return@launch
                // The PinpadException is converted to a PalException and then to a Result. After
                // the report, card removal is still awaited.
                readCardInfoListener.activeOnError(e.toPalException().toResult())
                detectRemoval(pinpad, readCardInfoListener as InternalFlow.RemoveCardListener)
            } catch (e: PalException) {
                if (!isActive) return@launch
                readCardInfoListener.activeOnError(e.toResult())
                detectRemoval(pinpad, readCardInfoListener as InternalFlow.RemoveCardListener)
            }
        }

        return detectRemovalJob
    }

    /**
     * Event-based payment flow: one getCard call that may need a re-tap, then either the magstripe
     * flow or the chip path inside the run labelled chip. Returning from chip skips only the rest
     * of that block, so detectRemoval still runs afterwards.
     */
    private fun eventProcess(
        coreEmvCallback: PaymentApi.EmvCallback,
        removeCardListener: InternalFlow.RemoveCardListener,
        context: CoroutineContext = Dispatchers.Default,
        scope: CoroutineScope = CoroutineScope(context)
    ): Job {
        // Makes sure the PED activity is started at most once per eventProcess call, even when
        // event 15 arrives several times.
        var pedKeyboardStarted = false
        var detectRemovalJob: Job? = null
        // Key events from the pinpad go to this handler, which gets the beep player and the
        // callback cast to EmvPinCallback.
        val eventHandler = PinKeyEvent(coreEmvCallback as PaymentApi.EmvPinCallback, beep)

        callbacksWrapper.wrap(
            callbacks(
                { detectRemovalJob?.cancel() },
                { event, eventParam ->
                    when (event) {
                        // Event 15 first opens the PED keyboard when one is configured, then
                        // forwards a PIN request. An empty parameter passes false and -1;
                        // otherwise the parameter is parsed as an int and passed with true.
                        15 -> {
                            if (hasPedKeyboard && !pedKeyboardStarted) {
                                pedKeyboardStarted = true
                                androidContext.startActivity(Intent(androidContext, StonePedActivity::class.java))
                            }

                            if (eventParam.isEmpty())
                                scopedInsertPassword(coreEmvCallback, false, -1, scope)
                            else {
                                try {
                                    scopedInsertPassword(coreEmvCallback, true, Integer.parseInt(eventParam), scope)
                                } catch (e: NumberFormatException) {
                                    // A non-numeric parameter is reported as a Result with codes
                                    // -13 and -1. It goes through onResult directly, not through
                                    // activeOnResult.
                                    coreEmvCallback.onResult(Result(-13, -1, ""))
                                }
                            }
                        }
                        // Event 16 asks the cardholder to tap again. Every other event is ignored,
                        // and the lambda returns 0 for all events.
                        16 -> scopedReTapCard(coreEmvCallback, scope)
                    }
                    0
                },
                { _, _, _, _ -> 0 },
                eventHandler::handleKeyEvent
            )
        )

        detectRemovalJob = scope.launch(context) {
            try {
                val timestamp = pinpad.getTimeStampOrThrows("16")
                // Example: with contactless allowed in settings and currentAmount 1500, the value
                // comes from activeHasFallbackDisabledInt. With currentAmount 0 it is
                // CONTACTLESS_DISABLED whatever the settings say.
                val hasFallbackDisabled = if (terminalSettings.getOrFalse(TerminalSettingsConfigs.isContactlessDisabled) || coreEmvCallback.currentAmount == 0)
                    CONTACTLESS_DISABLED
                else
                    coreEmvCallback.activeHasFallbackDisabledInt()

                // Pick the highest DUKPT key available on the pinpad: 316, then 308, otherwise 305
                val dukptLevel = run {
                    // Each probe that throws PinpadException falls through to the next one. The
                    // 305 string is used without any probe. The chosen string later becomes
                    // SmartCardTransaction.pinInfo.
                    try {
                        pinpad.getDUKPTOrThrows("316")
                        "31600000000000000000000000000000000"
                    } catch (pException: PinpadException) {
                        try {
                            pinpad.getDUKPTOrThrows("308")
                            "30800000000000000000000000000000000"
                        } catch (oe: PinpadException) {
                            "30500000000000000000000000000000000"
                        }
                    }
                }

                val type = coreEmvCallback.currentTransactionType.orUndefined().appType

                // amount is read from the callback here and again before SmartCardTransaction is
                // built, so each pinpad call uses the value the callback holds at that moment.
                val txnData = (
                    Transaction(
                        transactionType = type,
                        amount = coreEmvCallback.activeInputAmount(),
                        timestamp = timestamp,
                        contactlessEnabled = hasFallbackDisabled
                    )
                ).serialize()

                // Result code 86 asks for a card re-tap after the cardholder verifies on the device
                val gcr = try {
                    pinpad.getCardOrThrows(txnData, PRE_PROCESS_TAGS.prefixWithLen())
                } catch (e: PinpadException) {
                    // Any other result code propagates to the outer PinpadException handler. So
                    // does an 86 from the single retry, because the retry has no catch.
                    if (e.result.resultCode != 86) throw e
                    // The beeps are launched as child coroutines, so playback does not hold up the
                    // prompt or the wait. Example: with cdcvmTime at its default of 10000, the
                    // retry starts about 10 seconds after the prompt.
                    launch { beep.start() }
                    coreEmvCallback.activeReTapCard()
                    delay(cdcvmTime)
                    launch { beep.start() }
                    pinpad.getCardOrThrows(txnData, PRE_PROCESS_TAGS.prefixWithLen())
                }

                val cardInfo = gcr.deserializeCardData()

                // These tags go to preProcessTrans, which then skips its own pinpad query whenever
                // the string is non-empty.
                val gcrTags = gcr.extractTags("GCR")
                val captureMode = cardInfo.toCardInfo().captureMode
                when (captureMode) {
                    CaptureModeEnum.MAG -> {
                        // Magstripe path: activeCardInsertedOrSwiped is called with false, then
                        // the tracks go to the magstripe flow together with the DCC setting.
                        coreEmvCallback.activeCardInsertedOrSwiped(false)
                        val tracks =
                            gcr.deserializeCardProcessTracks().tracks
                        coreEmvCallback.activeOnMagFlow(
                            tracks,
                            terminalSettings.getOrFalse(TerminalSettingsConfigs.isDccEnabled)
                        )
                    }
                    else -> run chip@{
                        // Throws PalException when the tags hold no AID, except for PICC_MAG
                        // cards, which take their PAN from the tracks instead.
                        val cachedTransInfo = preProcessTrans(cardInfo, gcrTags)
                        // If application selection answers false, the chip block ends with no
                        // result reported here. Card removal is still awaited afterwards.
                        if (!coreEmvCallback.activeCheckApplicationSelection(
                                cachedTransInfo.aid,
                                cachedTransInfo.pan,
                                cardInfo.label
                            )
                        ) {
                            return@chip
                        }

                        // PICC_MAG skips DCC, the bypass flag and goOnChip. gOC stays null, and
                        // the later steps fall back to contactless magstripe data.
                        val gOC = if (captureMode == CaptureModeEnum.PICC_MAG) {
                            null
                        } else {
                            // The contactless CVM limit comes from the AID table entry found by
                            // aidIndex. A missing entry or a non-numeric limit gives null.
                            val amount = coreEmvCallback.activeInputAmount()
                            val aid = tables.queryAidByIndex(cardInfo.aidIndex)
                            val cltsCvmLimit = aid?.cltsCvmLimit?.toLongOrNull()

                            if (shouldOfferQuotation(
                                    amount = amount,
                                    entryMode = captureMode?.name ?: "",
                                    cvmLimit = cltsCvmLimit,
                                    applicationCurrencyCode = cachedTransInfo.applicationCurrencyCode ?: "",
                                    issuerCountryCode = cachedTransInfo.issuerCountryCode ?: ""
                                ) && captureMode != null) {
                                // getDcc is called before the bypass flag is set and before
                                // goOnChip, so any quotation happens ahead of PIN handling.
                                coreEmvCallback.getDcc(cachedTransInfo.pan, captureMode)
                            }

                            // Written for each chip or contactless card before goOnChip, replacing
                            // the value left by the previous card.
                            pinpad.runtimeProperties[KEY_PIN_BYPASS_ENABLED] =
                                checkIfBypassPIN(captureMode, cachedTransInfo)

                            val requiredTags = coreEmvCallback.activeRequiredTags(captureMode)
                                .joinToString("")

                            val scTransInput = (
                                SmartCardTransaction(amount, pinInfo = dukptLevel)
                            ).serialize()

                            // The PED activity is closed as soon as goOnChip returns. The error
                            // handlers below close it as well.
                            pinpad.goOnChipOrThrows(
                                scTransInput,
                                requiredTags.prefixWithLen(),
                                CHIP_AUX_TAGS.prefixWithLen()
                            ).also {
                                // close ped keyboard after processing
                                StonePedActivity.onClosePed?.invoke()
                            }
                        }

                        // A denied goOnChip status is reported as resultCode -7, with the capture
                        // mode name as its message, and the online step never runs.
                        if (TransactionStatusEnum.deserialize(gOC) == TransactionStatusEnum.DENIED) {
                            coreEmvCallback.activeOnResult(
                                Result.builder()
                                    .resultCode(-7)
                                    .message(captureMode?.name).build()
                            )
                            return@chip
                        }

                        // When the goOnChip output has no PIN data, or goOnChip was never called,
                        // contactless magstripe crypt info is used instead.
                        val pinCryptInfo = if (gOC != null) {
                            val output =
                                gOC.deserializeSmartCardTransactionOutput()
                            output.toPinCryptInfo() ?: PinCryptInfo.ctlsMagstripe()
                        } else {
                            PinCryptInfo.ctlsMagstripe()
                        }
                        // The goOnChip tags feed both the CVM check and the online step. The table
                        // lookup is repeated here because the earlier one only exists inside the
                        // goOnChip branch.
                        val fnc = gOC?.extractTags("GOC")
                        val aid = tables.queryAidByIndex(cardInfo.aidIndex)
                        val cltsCvmLimit = aid?.cltsCvmLimit?.toLongOrNull()
                        coreEmvCallback.activeCheckCvmRules(fnc, cltsCvmLimit)
                        // The capture mode is stamped onto the crypt info before the online step
                        // receives it.
                        pinCryptInfo.captureMode = captureMode
                        val txnOutput = try {
                            // A null reply from the online step becomes PalException(-2, -209),
                            // which the outer handler reports.
                            coreEmvCallback.activePassiveOnlineProc(fnc, cachedTransInfo, pinCryptInfo)
                                ?: throw PalException(-2, -209)
                        } catch (e: NullPointerException) {
                            // A NullPointerException is rethrown with the entry mode and aidIndex
                            // added. It is not among the types caught below, so it leaves this
                            // coroutine.
                            throw NullPointerException(
                                """
                                ${e.message} entryMode[${cardInfo.toCardInfo().captureMode}]
                                aidIndex[${cardInfo.aidIndex}]
                                """.trimIndent()
                            )
                        }

                        // Result code 1023 from the online step stops any read other than ICC with
                        // category -38 and result -3. For ICC the flow continues to finishChip.
                        if (captureMode != CaptureModeEnum.ICC && txnOutput.resultCode == "1023") {
                            throw PalException(
                                Result.builder()
                                    .categoryCode(-38)
                                    .resultCode(-3).build()
                            )
                        }

                        // The tags the core wants captured are requested from finishChip,
                        // length-prefixed.
                        val iccRequiredTags =
                            coreEmvCallback.requiredCaptureTags().joinToString("")

                        // PICC_MAG has no finishChip call, so fnd is null and tags comes from
                        // extractTags on a null receiver.
                        val fnd = when {
                            captureMode == CaptureModeEnum.PICC_MAG -> null
                            else -> pinpad.finishChipOrThrows(
                                txnOutput.serialize(),
                                iccRequiredTags.prefixWithLen()
                            )
                        }

                        var tags = fnd.extractTags("FNC")

                        // Checks whether the finish tags already contain 9F5B. A null tag string
                        // is parsed as an empty list.
                        val fbd = TLVDataList.fromBinary(tags ?: "").contains("9F5B")

                        /**
                         * Only append FBD to FNC, if FBD it's not in TLV data list
                         */
                        if (!fbd) {
                            // Example: when the finish tags lack 9F5B and the issuer script result
                            // is one that isZeroBytesIssuerScriptResults rejects, tags becomes the
                            // existing tags followed by 9F5B and that result. A result the check
                            // accepts leaves tags unchanged.
                            var issuerScriptResult = ""

                            /**
                             * A failure extracting the issuer script result skips the append
                             */
                            try {
                                if (fnd != null) {
                                    fnd.extractIssuerScriptResult()?.let { issuerScriptResult = it }
                                }

                                try {
                                    if (!issuerScriptResult.isZeroBytesIssuerScriptResults()) {
                                        // Concatenate tag 9F5B = FBD (RFU)
                                        tags += "9F5B$issuerScriptResult"
                                    }
                                } catch (e: Exception) {
                                }
                            } catch (e: Exception) {
                            }
                        }

                        // Null for PICC_MAG, because there is no finish output to read.
                        val finalTransStatus = fnd?.let {
                            // Deserialize final transaction status
                            TransactionFinalStatusEnum.deserialize(fnd)
                        }

                        // The final code combines the finish status with the online result and the
                        // online result code.
                        val mappedStatusCode = TransactionFinalStatusEnum.toResultCode(
                            finalTransStatus,
                            txnOutput.onlineResult,
                            txnOutput.resultCode
                        )

                        // The online result code doubles as the message only when the online step
                        // FAILED.
                        val message = if (txnOutput.onlineResult == PaymentOnlineResult.OnlineResultEnum.FAILED) {
                            txnOutput.resultCode
                        } else {
                            null
                        }

                        // The Result carries the tags, extended with 9F5B where that applied, as
                        // ICC related data.
                        val result =
                            Result.builder().resultCode(mappedStatusCode).message(message)
                                .iccRelatedData(tags).build()
                        coreEmvCallback.activeOnResult(result)
                    }
                }
                // Reached after the magstripe flow, after a chip block that returned early and
                // after a full chip result.
                detectRemoval(pinpad, removeCardListener)
            } catch (e: IllegalStateException) {
                logger.info("already cancelled ", e)
            } catch (e: PinpadException) {
                // The PED activity is closed before the isActive check, so it closes even when the
                // error goes unreported.
                StonePedActivity.onClosePed?.invoke()
                if (!isActive) return@launch
                coreEmvCallback.activeOnResult(e.toPalException().toResult())
                // Failures while waiting for removal after an error are swallowed by runCatching
                // and do not reach the scope.
                kotlin.runCatching {
                    detectRemoval(pinpad, removeCardListener)
                }
            } catch (e: PalException) {
                StonePedActivity.onClosePed?.invoke()
                if (!isActive) return@launch
                coreEmvCallback.activeOnResult(e.toResult())
                kotlin.runCatching {
                    detectRemoval(pinpad, removeCardListener)
                }
            }
        }

        return detectRemovalJob
    }

    /**
     * Descriptive variant: waits for a magstripe, contact or contactless event through checkEvent,
     * and calls getCard only for the chip events. Like eventReadCard, it requires
     * readCardInfoListener to also be an InternalFlow.RemoveCardListener.
     */
    private fun descriptiveReadCard(
        readCardInfoListener: ReadCardInfoListener,
        coreEmvCallback: PaymentApi.EmvCallback,
        context: CoroutineContext = Dispatchers.Default,
        scope: CoroutineScope = CoroutineScope(context)
    ): Job {
        var detectRemovalJob: Job? = null

        // No event lambda is registered here, so the reading notice comes only from the coroutine,
        // after checkEvent returns.
        callbacksWrapper.wrap(
            callbacks(
                { detectRemovalJob?.cancel() },
                null,
                { _, _, _, _ -> 0 }
            )
        )

        detectRemovalJob = scope.launch(context) {
            try {
                val output = pinpad.checkEventOrThrows(
                    EventDetectionConfig(
                        setOf(EventEnum.MAGSTRIPE, EventEnum.CONTACT, EventEnum.CONTACTLESS)
                    ).serialize()
                )
                val evt = EventEnum.deserialize(output)

                // Runs before activeOnCardReading, so a contactless timeout is reported as an
                // error with no reading notice.
                checkIfContactlessTimeout(evt, output)

                readCardInfoListener.activeOnCardReading()

                when (evt) {
                    EventEnum.MAGSTRIPE -> {
                        // For magstripe the tracks come straight from the event output, and no
                        // getCard call is made.
                        val tracks =
                            output.deserializeCardEventTracks().tracks
                        coreEmvCallback.activeOnMagReadCardInfo(tracks, readCardInfoListener)
                    }
                    EventEnum.CONTACT, EventEnum.CONTACTLESS -> {
                        val timestamp = pinpad.getTimeStampOrThrows("16")
                        val txnData =
                            (Transaction(timestamp = timestamp)).serialize()
                        val ocmOutput = pinpad.getCardOrThrows(txnData)
                        val cardData = ocmOutput.deserializeCardData()
                        readCardInfoListener.activeOnCardInfo(cardData.toCardInfo())
                    }
                    else -> throw PalException(
                        -99,
                        -98,
                        "Invalid checkEvent event, shouldn't happen now"
                    )
                }
                // Unlike eventReadCard, this variant does not call pinpad.abort() after removal.
                detectRemoval(pinpad, readCardInfoListener as InternalFlow.RemoveCardListener)
            } catch (e: IllegalStateException) {
                logger.info("already cancelled ", e)
            } catch (e: PinpadException) {
                if (!isActive) return@launch
                readCardInfoListener.activeOnError(e.toPalException().toResult())
                detectRemoval(pinpad, readCardInfoListener as InternalFlow.RemoveCardListener)
            } catch (e: PalException) {
                if (!isActive) return@launch
                readCardInfoListener.activeOnError(e.toResult())
                detectRemoval(pinpad, readCardInfoListener as InternalFlow.RemoveCardListener)
            }
        }

        return detectRemovalJob
    }

    /**
     * Descriptive payment flow. It follows the same chip path as eventProcess, with these
     * differences: one getCard attempt and no re-tap retry, no returned tags handed to
     * preProcessTrans, goOnChip even for PICC_MAG, and early exits that return from the whole
     * coroutine.
     */
    private fun descriptiveProcess(
        coreEmvCallback: PaymentApi.EmvCallback,
        removeCardListener: InternalFlow.RemoveCardListener,
        context: CoroutineContext = Dispatchers.Default,
        scope: CoroutineScope = CoroutineScope(context)
    ): Job {

        var detectRemovalJob: Job? = null
        val eventHandler = PinKeyEvent(coreEmvCallback as PaymentApi.EmvPinCallback, beep)

        callbacksWrapper.wrap(
            callbacks(
                { detectRemovalJob?.cancel() },
                { type, evt ->
                    when (type) {
                        15 -> {
                            // Here the PED activity is started on each event 15 while
                            // hasPedKeyboard is true.
                            if (hasPedKeyboard) {
                                val intent = Intent(androidContext, StonePedActivity::class.java)

                                androidContext.startActivity(intent)
                            }

                            if (evt.isEmpty())
                                scopedInsertPassword(coreEmvCallback, false, -1, scope)
                            else {
                                try {
                                    scopedInsertPassword(coreEmvCallback, true, Integer.parseInt(evt), scope)
                                } catch (e: NumberFormatException) {
                                    coreEmvCallback.onResult(Result(-13, -1, ""))
                                }
                            }
                        }
                        16 -> scopedReTapCard(coreEmvCallback, scope)
                    }

                    0
                },
                { _, _, _, _ -> 0 },
                eventHandler::handleKeyEvent
            )
        )

        detectRemovalJob = scope.launch(context) {
            try {
                val timestamp = pinpad.getTimeStampOrThrows("16")

                val hasFallbackDisabled = if (terminalSettings.getOrFalse(TerminalSettingsConfigs.isContactlessDisabled) || coreEmvCallback.currentAmount == 0)
                    CONTACTLESS_DISABLED
                else
                    coreEmvCallback.activeHasFallbackDisabledInt()

                // Pick the highest DUKPT key available on the pinpad: 316, then 308, otherwise 305
                val dukptLevel = run {
                    try {
                        pinpad.getDUKPTOrThrows("316")
                        "31600000000000000000000000000000000"
                    } catch (pException: PinpadException) {
                        try {
                            pinpad.getDUKPTOrThrows("308")
                            "30800000000000000000000000000000000"
                        } catch (oe: PinpadException) {
                            "30500000000000000000000000000000000"
                        }
                    }
                }

                val type = coreEmvCallback.currentTransactionType.orUndefined().appType

                val txnData = Transaction(
                    transactionType = type,
                    amount = coreEmvCallback.activeInputAmount(),
                    timestamp = timestamp,
                    contactlessEnabled = hasFallbackDisabled
                )

                // The tags here are passed with a length prefix, as in eventProcess.
                val output = pinpad.getCardOrThrows(txnData.serialize(), PRE_PROCESS_TAGS.prefixWithLen())
                // Any PinpadException from getCard, whatever its result code, goes straight to the
                // outer handler, with no retry.
                val cardInfo = output.deserializeCardData()
                val captureMode = cardInfo.toCardInfo().captureMode

                when (captureMode) {
                    CaptureModeEnum.MAG -> {
                        coreEmvCallback.activeCardInsertedOrSwiped(false)
                        val tracks =
                            output.deserializeCardProcessTracks().tracks
                        coreEmvCallback.activeOnMagFlow(
                            tracks,
                            terminalSettings.getOrFalse(TerminalSettingsConfigs.isDccEnabled)
                        )
                    }
                    else -> {
                        // No tag list is passed, so preProcessTrans queries the pinpad for
                        // CARD_REQUEST_TAGS and leaves the transaction currency and the CVM
                        // results null.
                        val cachedTransInfo = preProcessTrans(cardInfo)
                        // A false selection answer returns from the whole coroutine, so
                        // detectRemoval is not reached on this path.
                        coreEmvCallback.activeCheckApplicationSelection(
                            cachedTransInfo.aid,
                            cachedTransInfo.pan,
                            cardInfo.label
                        ) || return@launch

                        val amount = coreEmvCallback.activeInputAmount()
                        val aid = tables.queryAidByIndex(cardInfo.aidIndex)
                        val cltsCvmLimit = aid?.cltsCvmLimit?.toLongOrNull()

                        if (shouldOfferQuotation(
                                amount = amount,
                                entryMode = captureMode?.name ?: "",
                                cvmLimit = cltsCvmLimit,
                                applicationCurrencyCode = cachedTransInfo.applicationCurrencyCode ?: "",
                                issuerCountryCode = cachedTransInfo.issuerCountryCode ?: ""
                            ) && captureMode != null) {
                            coreEmvCallback.getDcc(cachedTransInfo.pan, captureMode)
                        }

                        pinpad.runtimeProperties[KEY_PIN_BYPASS_ENABLED] = checkIfBypassPIN(captureMode, cachedTransInfo)

                        val requiredTags = coreEmvCallback.activeRequiredTags(captureMode).joinToString("")
                        val scTransInput = (
                            SmartCardTransaction(amount, pinInfo = dukptLevel)
                        ).serialize()

                        // Every mode other than MAG reaches goOnChip here, PICC_MAG included.
                        val gOC = pinpad.goOnChipOrThrows(
                            scTransInput,
                            requiredTags.prefixWithLen(),
                            CHIP_AUX_TAGS.prefixWithLen()
                        ).also {
                            // close ped keyboard after processing
                            StonePedActivity.onClosePed?.invoke()
                        }

                        // A denied status returns from the coroutine after reporting -7, which
                        // again skips detectRemoval.
                        if (gOC != null && TransactionStatusEnum.deserialize(gOC) == TransactionStatusEnum.DENIED) {
                            coreEmvCallback.activeOnResult(
                                Result.builder()
                                    .resultCode(-7)
                                    .message(captureMode?.name).build()
                            )
                            return@launch
                        }

                        val pinCryptInfo = if (gOC != null) {
                            val output =
                                gOC.deserializeSmartCardTransactionOutput()
                            output.toPinCryptInfo() ?: PinCryptInfo.ctlsMagstripe()
                        } else {
                            PinCryptInfo.ctlsMagstripe()
                        }
                        val fnc = gOC?.extractTags("GOC")
                        val aidEntry = tables.queryAidByIndex(cardInfo.aidIndex)
                        val cvmLimit = aidEntry?.cltsCvmLimit?.toLongOrNull()
                        coreEmvCallback.activeCheckCvmRules(fnc, cvmLimit)
                        pinCryptInfo.captureMode = captureMode
                        // Unlike eventProcess, a NullPointerException here propagates without the
                        // added entry mode and aidIndex.
                        val txnOutput = coreEmvCallback.activePassiveOnlineProc(fnc, cachedTransInfo, pinCryptInfo)
                            ?: throw PalException(-2, -209)

                        if (captureMode != CaptureModeEnum.ICC && txnOutput.resultCode == "1023") {
                            throw PalException(
                                Result.builder().categoryCode(-38).resultCode(-3).build()
                            )
                        }

                        val iccRequiredTags = coreEmvCallback.requiredCaptureTags().joinToString("")

                        // PICC_MAG still skips finishChip, so its result is built from the online
                        // step alone.
                        val fnd = when {
                            captureMode == CaptureModeEnum.PICC_MAG -> null
                            else -> pinpad.finishChipOrThrows(
                                txnOutput.serialize(),
                                iccRequiredTags.prefixWithLen()
                            )
                        }

                        var tags = fnd.extractTags("FNC")

                        val fbd = TLVDataList.fromBinary(tags ?: "").contains("9F5B")

                        /**
                         * Only append FBD to FNC, if FBD it's not in TLV data list
                         */
                        if (!fbd) {
                            var issuerScriptResult = ""

                            /**
                             * A failure extracting the issuer script result skips the append
                             */
                            try {
                                if (fnd != null) {
                                    fnd.extractIssuerScriptResult()?.let { issuerScriptResult = it }
                                }

                                try {
                                    if (!issuerScriptResult.isZeroBytesIssuerScriptResults()) {
                                        // Concatenate tag 9F5B = FBD (RFU)
                                        tags += "9F5B$issuerScriptResult"
                                    }
                                } catch (e: Exception) {
                                }
                            } catch (e: Exception) {
                            }
                        }

                        val finalTransStatus = fnd?.let {
                            // Deserialize final transaction status
                            TransactionFinalStatusEnum.deserialize(fnd)
                        }

                        val mappedStatusCode = TransactionFinalStatusEnum.toResultCode(
                            finalTransStatus,
                            txnOutput.onlineResult,
                            txnOutput.resultCode
                        )

                        val message = if (txnOutput.onlineResult == PaymentOnlineResult.OnlineResultEnum.FAILED) {
                            txnOutput.resultCode
                        } else {
                            null
                        }

                        val result =
                            Result.builder().resultCode(mappedStatusCode).message(message)
                                .iccRelatedData(tags).build()

                        coreEmvCallback.activeOnResult(result)
                    }
                }
                detectRemoval(pinpad, removeCardListener)
            } catch (e: IllegalStateException) {
                logger.info("already cancelled ", e)
            } catch (e: PinpadException) {
                StonePedActivity.onClosePed?.invoke()
                if (!isActive) return@launch
                coreEmvCallback.activeOnResult(e.toPalException().toResult())
                kotlin.runCatching { detectRemoval(pinpad, removeCardListener) }
            } catch (e: PalException) {
                StonePedActivity.onClosePed?.invoke()
                if (!isActive) return@launch
                coreEmvCallback.activeOnResult(e.toResult())
                kotlin.runCatching { detectRemoval(pinpad, removeCardListener) }
            }
        }

        return detectRemovalJob
    }

    /**
     * Blocks the calling thread while it reads one tag from the pinpad, then returns that tag's
     * value from the parsed TLV list. A blank reply throws PalException(-3, -35).
     */
    fun retrieveTag(tag: String): String {
        val result = runBlocking {
            retrieveTags(pinpad, tag)
        }
        if (result.isBlank()) {
            throw PalException(-3, -35)
        }
        return TLVDataList.fromBinary(result).getTLV(tag).value
    }

    /**
     * Blocks while it requests all the given tags in one call, with their identifiers joined with
     * no separator. The raw reply is returned unparsed and is not checked for blankness.
     */
    fun retrieveTags(tags: Array<out String>): String =
        runBlocking {
            retrieveTags(pinpad, tags.joinToString(""))
        }

    /**
     * Builds CachedTransInfo from card data plus TLV tags. PICC_MAG cards take their PAN from the
     * first parsed track and read no tags. For other cards the tags come from cardTlvList, or from
     * a pinpad query when that list is null or empty.
     */
    internal suspend fun preProcessTrans(
        card: CardInfo.CardData,
        cardTlvList: String? = null
    ): CachedTransInfo {
        if (card.toCardInfo().captureMode == CaptureModeEnum.PICC_MAG) {
            // Invalid tracks are removed before parsing, and element 0 of the parsed result is
            // used as the PAN.
            val parsedTracks = Utils.parseAndValidateTracks(Utils.removeInvalidTracks(card.tracks))
            return card.toCachedTransInfo(pan = parsedTracks[0])
        }

        val gcrTags = if (cardTlvList.isNullOrEmpty()) {
            retrieveTags(pinpad, CARD_REQUEST_TAGS)
        } else {
            cardTlvList
        }

        val tlv = TLVDataList.fromBinary(gcrTags)
        val panSequenceNumber = tlv?.getTLV("5F34")?.value
        // These two fields depend on whether a list was passed at all, not on whether it was
        // empty. With cardTlvList empty, the tags are fetched from the pinpad and both are still
        // read from them; with null, both stay null.
        val transactionCurrencyCode = if (cardTlvList != null) {
            tlv?.getTLV("5F2A")?.value ?: NON_PRESENT_TAG
        } else NON_EXISTENT_TAG as String?
        val cvmResults = if (cardTlvList != null) {
            tlv?.getTLV("9F34")?.value ?: NON_PRESENT_TAG
        } else NON_EXISTENT_TAG as String?
        val applicationCurrencyCode = if (tlv != null) {
            tlv.getTLV("9F42")?.value ?: NON_PRESENT_TAG
        } else NON_EXISTENT_TAG as String?
        val issuerCountryCode = tlv?.getTLV("5F28")?.value ?: NON_PRESENT_TAG

        // The AID is the only required tag; without it PalException(-3, -37) is thrown.
        val aid = tlv?.getTLV("84")?.value
            ?: throw PalException(-3, -37)

        return card.toCachedTransInfo(
            aid,
            panSequenceNumber,
            transactionCurrencyCode,
            cvmResults,
            applicationCurrencyCode,
            issuerCountryCode
        )
    }

    /**
     * Both methods play the shared beep player, and MediaPlayer.start does not wait for playback
     * to finish.
     */
    internal fun notifyReTapCard() = beep.start()

    internal fun notifyApproachCard() = beep.start()

    /**
     * Example: a CONTACTLESS event whose output equals CONTACTLESS_TIMEOUT throws PalException(-4,
     * -41) with PICC as its message. A MAGSTRIPE event with the same output passes.
     */
    internal fun checkIfContactlessTimeout(evt: EventEnum, output: String) {
        if (evt == EventEnum.CONTACTLESS && output == CONTACTLESS_TIMEOUT) {
            throw PalException(-4, -41, CaptureModeEnum.PICC.name)
        }
    }

    /**
     * Tells whether PIN bypass may be allowed for this card.
     *
     * @param captureMode The mode in which the card is being read.
     * @param cachedTransInfo Cached transaction information.
     *
     * @return true only for chip (ICC) reads whose AID does not start with any of [NOT_BYPASS_AIDS].
     */
    fun checkIfBypassPIN(
        captureMode: CardInfo.CaptureModeEnum?,
        cachedTransInfo: CachedTransInfo
    ): Boolean {
        // Example: an ICC read whose AID begins with the first NOT_BYPASS_AIDS entry gives false.
        // Any PICC read gives false too, whatever its AID.
        return captureMode == CaptureModeEnum.ICC && NOT_BYPASS_AIDS.none {
            cachedTransInfo.aid.startsWith(it)
        }
    }

    /**
     * True only when DCC is enabled in settings, amountIsLowerThanCvm does not flag the amount for
     * this entry mode, and either the application currency counts as international or the issuer
     * is foreign. Example: DCC on, an unflagged amount, a domestic currency and a foreign issuer
     * give true; the same inputs with DCC off give false. Callers pass empty strings for missing
     * codes.
     */
    internal fun shouldOfferQuotation(
        amount: Int,
        entryMode: String,
        cvmLimit: Long?,
        applicationCurrencyCode: String,
        issuerCountryCode: String
    ): Boolean {
        return terminalSettings.getOrFalse(TerminalSettingsConfigs.isDccEnabled)
                && !amountIsLowerThanCvm(amount, cvmLimit, entryMode)
                && (currencyCodeIsInternational(applicationCurrencyCode)
                || issuerIsForeign(issuerCountryCode))
    }
}
