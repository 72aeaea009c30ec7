/*
 * Drives card and QR code payments through a CardFlow that serves as EMV callback, PIN callback,
 * removal listener and the application's PaymentFlowCallback at once. For a card, startPayment
 * registers the flow with the PaymentApi before process() starts the terminal. The terminal then
 * calls the flow's EmvCallback methods, which forward each step to the PaymentFlowListener and
 * read back the answers the application stored through the callback during those calls. The QR
 * variant runs on its own thread and blocks on the flow's answers queue. currentFlow always holds
 * the latest flow, so stopPayment can wake it.
 */
package br.com.calnolio.pay.core

import br.com.calnolio.payment.domain.constants.EmvTags
import br.com.calnolio.payment.domain.datamodel.CachedTransInfo
import br.com.calnolio.payment.domain.datamodel.CandidateAppInfo
import br.com.calnolio.payment.domain.datamodel.CardInfo
import br.com.calnolio.payment.domain.datamodel.Installment
import br.com.calnolio.payment.domain.datamodel.PaymentInfo
import br.com.calnolio.payment.domain.datamodel.PaymentOnlineResult
import br.com.calnolio.payment.domain.datamodel.PinCryptInfo
import br.com.calnolio.payment.domain.datamodel.PinLayoutConfig
import br.com.calnolio.payment.domain.datamodel.Result
import br.com.calnolio.payment.domain.datamodel.TransAppSelectedInfo
import br.com.calnolio.payment.domain.enums.AuthMethodEnum
import br.com.calnolio.payment.domain.enums.TransTypeEnum
import br.com.calnolio.payment.domain.interfaces.InternalFlow
import br.com.calnolio.payment.domain.interfaces.PaymentApi
import br.com.calnolio.payment.domain.interfaces.PaymentFlowCallback
import br.com.calnolio.payment.domain.interfaces.PaymentFlowListener
import br.com.calnolio.payment.domain.interfaces.ReadCardInfoListener
import br.com.calnolio.payment.domain.interfaces.RemoveCardListener
import br.com.calnolio.payment.domain.paymentflow.qrcode.bitmap.BitmapWrapper
import br.com.calnolio.payment.domain.paymentflow.qrcode.model.InputQRCodeResult
import br.com.calnolio.payment.domain.paymentflow.qrcode.model.TransactionData
import br.com.calnolio.payment.domain.transaction.TransactionFinalStatusEnum
import br.com.calnolio.payment.domain.utils.Utils
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread

/**
 * Runs a card payment over the terminal's [PaymentApi], telling each step to the
 * [PaymentFlowListener] and taking its answers through the [PaymentFlowCallback] it is given.
 */
class PaymentProvider(private val paymentApi: PaymentApi) {
    /**
     * Read when a flow is built, so a later setPaymentFlowListener affects only later payments.
     */
    private var listener: PaymentFlowListener? = null

    @Volatile
    private var magStripeFallback = false

    @Volatile
    private var currentFlow: CardFlow? = null

    fun setPaymentFlowListener(listener: PaymentFlowListener) {
        this.listener = listener
    }

    fun enableMagStripeFallback(enabled: Boolean) {
        magStripeFallback = enabled
    }

    /**
     * The order matters: the listener gets the callback before the terminal can report anything,
     * and the flow is registered as EMV and removal callback before process() starts. With no
     * listener set, the method throws before any state changes.
     */
    fun startPayment(amount: Int, transType: TransTypeEnum?) {
        val flow = CardFlow(amount, transType, listener ?: throw IllegalStateException("No payment flow listener"))
        currentFlow = flow
        flow.listener.onCallbackInstance(flow)
        paymentApi.setCallback(flow)
        paymentApi.setCardRemoval(flow)
        flow.listener.onCardDetection(false)
        paymentApi.process()
    }

    /**
     * A QR code payment: the application creates the payment order, the flow shows its QR code
     * and waits for the application to tell how the order ended.
     */
    fun startPayment(amount: Int, transType: TransTypeEnum, installment: Installment?, captureMode: CardInfo.CaptureModeEnum) {
        val flow = CardFlow(amount, transType, listener ?: throw IllegalStateException("No payment flow listener"))
        currentFlow = flow
        flow.listener.onCallbackInstance(flow)
        // The QR flow blocks on its answers queue until the application answers, so it runs on a
        // separate thread.
        thread(name = "qrcode-payment") { flow.runQRCode(installment) }
    }

    fun readCardInfo(readCardInfoListener: ReadCardInfoListener) {
        // A fresh flow with zero amount and no type is registered, so the terminal has an
        // EmvCallback during the read. The card data goes straight to readCardInfoListener.
        paymentApi.setCallback(CardFlow(0, null, listener))
        paymentApi.readCardInfo(readCardInfoListener)
    }

    fun waitForCardRemoval(removeCardListener: RemoveCardListener) = paymentApi.detectCardRemoval(removeCardListener)

    fun cancelReadCard() = paymentApi.cancelCardRead()

    fun stopPayment() {
        // STOPPED wakes a QR flow that is blocked in answers.take(). Card flows never read the
        // queue, so for them stopProcess does the stopping.
        currentFlow?.answers?.put(STOPPED)
        paymentApi.stopProcess()
    }

    private inner class CardFlow(
        private val amount: Int,
        private var transType: TransTypeEnum?,
        private val flowListener: PaymentFlowListener?
    ) : PaymentApi.EmvCallback, PaymentApi.EmvPinCallback, PaymentFlowCallback, InternalFlow.RemoveCardListener {
        /**
         * Checked on each use rather than at construction, since readCardInfo builds a flow whose
         * listener may be null.
         */
        val listener get() = flowListener ?: throw IllegalStateException("No payment flow listener")
        /**
         * Written by setSelectedAppIndex while onTransAppSelection runs; -1 means nothing was
         * chosen.
         */
        private var selectedAppIndex = -1
        private var onlineResult: PaymentOnlineResult? = null
        private var installment = Installment()
        /**
         * Carries QR inputs, online results and STOPPED from the application's thread to
         * runQRCode. It is unbounded, so put and offer never block.
         */
        val answers = LinkedBlockingQueue<Any>()

        fun runQRCode(installment: Installment?) {
            // Asks the application for the order, then waits. A first answer that is not an
            // InputQRCodeResult, such as STOPPED, skips straight to the result. Once the QR code
            // is shown, the flow waits for an online result or STOPPED and drops any other answer.
            // Approved gives 0, failed gives -8, and anything else gives -6; for example, a stop
            // before any result leaves onlineResult null, which gives -6.
            listener.onRequestQRCode(amount.toLong(), transType!!, installment)
            val input = answers.take() as? InputQRCodeResult
            if (input != null) {
                listener.onPresentQRCode(
                    BitmapWrapper.encode(input.qrCode),
                    PaymentInfo(amount.toLong(), input.transTypeEnum, CardInfo.CaptureModeEnum.QR_CODE, "")
                )
                while (answers.take().let { it !is PaymentOnlineResult && it !== STOPPED }) continue
            }
            listener.onResult(
                Result(
                    when (onlineResult?.onlineResult) {
                        PaymentOnlineResult.OnlineResultEnum.APPROVED -> 0
                        PaymentOnlineResult.OnlineResultEnum.FAILED -> -8
                        else -> -6
                    }
                )
            )
        }

        override val currentAmount get() = amount
        override val currentTransactionType get() = transType
        override fun inputAmount(): Int {
            // This only tells the listener; the value returned is still the amount the flow was
            // built with.
            if (amount == 0) listener.onAmountRequired()
            return amount
        }
        override fun hasFallbackEnabled() = magStripeFallback
        override fun insertCard(contactlessAllowed: Boolean) = listener.onCardDetection(false)
        override fun cardInsertedOrSwiped(isChip: Boolean) = listener.onCardDetected(isChip)
        override fun reTapCard() = listener.onCardReTap()
        override fun insertPassword(isOnline: Boolean, remainingTries: Int) =
            listener.onInsertPassword(!isOnline, remainingTries, paymentApi.isPedCustomAsteriskSupported())
        override fun onPinKeyEvent(digits: Int) {}

        /** Without a transaction type the cardholder picks one of the card's applications. */
        override fun checkApplicationSelection(aid: String, pan: String, label: String): Boolean {
            // The listener must call setSelectedAppIndex before onTransAppSelection returns. Index
            // 0 picks CREDIT and 1 picks DEBIT; -1 or any other index returns false without
            // announcing an application.
            if (transType == null || transType == TransTypeEnum.UNDEFINED) {
                val candidates = listOf(TransTypeEnum.CREDIT, TransTypeEnum.DEBIT)
                    .map { CandidateAppInfo(label, aid, it) }
                listener.onTransAppSelection(candidates)
                transType = candidates.getOrNull(selectedAppIndex)?.transTypeEnum ?: return false
            }
            // The brand is matched by AID prefix, and its id is its position in BRANDS plus one.
            // An AID starting A000000004 gives MASTERCARD with id 2; an unmatched AID gives
            // UNKNOWN with id 0.
            val brand = BRANDS.entries.firstOrNull { aid.startsWith(it.key) }?.value ?: "UNKNOWN"
            listener.onTransAppSelected(
                TransAppSelectedInfo(aid, label, brand, BRANDS.values.indexOf(brand) + 1,
                    TransAppSelectedInfo.TransactionTypeInfo(transType!!))
            )
            // Only credit asks for instalments. A setSelectedInstallment made during this call
            // sets what online() later reports.
            if (transType == TransTypeEnum.CREDIT) listener.onInstallmentSelection()
            return true
        }

        override fun requiredTags(captureMode: CardInfo.CaptureModeEnum?) = EmvTags.STANDARD_EMV_TAGS_BYTE_55
        override fun requiredCaptureTags() = EmvTags.STANDARD_EMV_TAGS_BYTE_55
        override fun checkCvmRules(tags: String?, cvmLimit: Long?) {}
        override fun getDcc(pan: String, captureMode: CardInfo.CaptureModeEnum) = listener.getQuotation(pan, captureMode)

        override fun passiveOnlineProc(tags: String?, cachedTransInfo: CachedTransInfo, pinCryptInfo: PinCryptInfo): PaymentOnlineResult? {
            // A tag the terminal cannot give becomes null instead of failing the online step.
            val tag = { t: String -> runCatching { paymentApi.getTLVByEmvTag(t) }.getOrNull() }
            // The expiry keeps the first four digits of 5F24 (YYMMDD to YYMM), and the name is
            // decoded from hex. An empty PIN block means no online PIN, so the method is OFFLINE.
            return online(
                PaymentInfo(
                    amount.toLong(), transType, pinCryptInfo.captureMode, cachedTransInfo.pan,
                    cardHolderName = tag("5F20")?.let { Utils.hexStringToAscii(it).trim() },
                    cardExpireDate = tag("5F24")?.take(4),
                    cardSequenceNumber = cachedTransInfo.panSequenceNumber,
                    cardTrack2Data = tag("57"),
                    iccRelatedData = tags,
                    encryptedPin = pinCryptInfo.encryptedPin.ifEmpty { null },
                    ksn = pinCryptInfo.ksn.ifEmpty { null },
                    authMethodEnum = if (pinCryptInfo.encryptedPin.isEmpty()) AuthMethodEnum.OFFLINE else AuthMethodEnum.ONLINE
                )
            )
        }

        /** The sale goes online with its instalments: one payment none, several with interest the issuer's, else the merchant's. */
        private fun online(paymentInfo: PaymentInfo): PaymentOnlineResult? {
            // Cleared first so a result from an earlier step cannot leak. The value returned is
            // only what setPaymentOnlineResult stored while onOnlineProcessing ran, else null.
            onlineResult = null
            // For example, count 3 with interest gives ISSR, count 3 without interest gives MCHT,
            // and a count of 1 or 0 gives NONE.
            val type = if (installment.count <= 1) "NONE" else if (installment.isWithInterest) "ISSR" else "MCHT"
            listener.onOnlineProcessing(paymentInfo.copy(installmentsCount = installment.count, installmentsType = type))
            return onlineResult
        }

        /** A stripe card goes online with its tracks; the host's answer is the result. */
        override fun onMagFlow(tracks: Array<String>, isDccEnabled: Boolean) {
            val card = cardFromTracks(tracks)
            // A stripe has no application to select; the listener still learns the sale's type.
            listener.onTransAppSelected(TransAppSelectedInfo("", "", "UNKNOWN", 0,
                TransAppSelectedInfo.TransactionTypeInfo(transType ?: TransTypeEnum.CREDIT)))
            if (transType == TransTypeEnum.CREDIT) listener.onInstallmentSelection()
            // This is null when the listener gave no result during onOnlineProcessing; the nulls
            // are then passed on to toResultCode.
            val result = online(
                PaymentInfo(
                    amount.toLong(), transType, CardInfo.CaptureModeEnum.MAG, card.pan,
                    cardHolderName = card.cardHolderName, cardExpireDate = card.expiryDate,
                    cardTrack1Data = tracks.getOrNull(0), cardTrack2Data = tracks.getOrNull(1),
                    cardTrack3Data = tracks.getOrNull(2), authMethodEnum = AuthMethodEnum.SIGNATURE
                )
            )
            listener.onResult(
                Result(TransactionFinalStatusEnum.toResultCode(null, result?.onlineResult, result?.resultCode), 0, result?.resultCode)
            )
        }

        override fun onMagReadCardInfo(tracks: Array<String>, listener: ReadCardInfoListener) =
            listener.onCardInfo(cardFromTracks(tracks))

        private fun cardFromTracks(tracks: Array<String>): CardInfo {
            // Track 2 is split at its separator: "4111111111111111=2512101" gives PAN
            // 4111111111111111 and expiry 2512. A missing track gives an empty PAN and expiry.
            val track2 = tracks.getOrElse(1) { "" }.split('=', 'D')
            // The name is the second ^-separated field of track 1, so "B4111^CARDHOLDER^2512"
            // gives CARDHOLDER; it is empty when absent.
            val name = tracks.getOrElse(0) { "" }.split('^').getOrNull(1)?.trim() ?: ""
            return CardInfo(CardInfo.CaptureModeEnum.MAG, track2[0], name, track2.getOrNull(1)?.take(4) ?: "", tracks = tracks)
        }

        override fun onResult(result: Result) = listener.onResult(result)
        override fun onRemoveCard() = listener.onRemoveCard()
        override fun onCardRemoved() = listener.onCardRemoved()

        override fun setSelectedAppIndex(index: Int) {
            selectedAppIndex = index
        }
        override fun setSelectedInstallment(installment: Installment) {
            this.installment = installment
        }
        override fun setSelectedCvv(cvv: String?) {}
        /**
         * A null config selects the terminal's default PIN layout, passed along with a default
         * PinLayoutConfig.
         */
        override fun setSelectedPinLayoutConfig(pinLayoutConfig: PinLayoutConfig?) =
            paymentApi.setPinDefaultLayoutUsage(pinLayoutConfig == null, pinLayoutConfig ?: PinLayoutConfig())
        override fun setPaymentOnlineResult(paymentOnlineResult: PaymentOnlineResult) {
            onlineResult = paymentOnlineResult
            // offer, not put: the result may come on a thread that its sender has just interrupted
            answers.offer(paymentOnlineResult)
        }
        /**
         * Wakes runQRCode from its first wait.
         */
        override fun setInputQRCode(inputQRCodeResult: InputQRCodeResult) = answers.put(inputQRCodeResult)
        override fun setTransactionData(transactionData: TransactionData) {}
    }

    companion object {
        /**
         * Identity sentinel for a stop; it is compared with !==, so no real answer can match it.
         */
        private val STOPPED = Any()
        /** Card brands by registered application provider id. */
        private val BRANDS = linkedMapOf("A000000003" to "VISA", "A000000004" to "MASTERCARD", "A000000025" to "AMEX")
    }
}
