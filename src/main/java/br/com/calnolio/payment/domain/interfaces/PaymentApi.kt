/*
 * Declares the terminal contract the payment flow runs on and the listener shapes it reports
 * through. A flow registers an EmvCallback with setCallback and a removal listener with
 * setCardRemoval, then process() drives the card steps by calling back into it. readCardInfo,
 * detectCard and detectCardRemoval report to their own listeners instead. The nested
 * RemoveCardListener is the base that the public removal and read listeners extend, so either can
 * be told to ask for and confirm card removal.
 */
package br.com.calnolio.payment.domain.interfaces

import br.com.calnolio.payment.domain.datamodel.Aid
import br.com.calnolio.payment.domain.datamodel.CachedTransInfo
import br.com.calnolio.payment.domain.datamodel.Capk
import br.com.calnolio.payment.domain.datamodel.CardInfo
import br.com.calnolio.payment.domain.datamodel.PaymentOnlineResult
import br.com.calnolio.payment.domain.datamodel.PinCryptInfo
import br.com.calnolio.payment.domain.datamodel.PinLayoutConfig
import br.com.calnolio.payment.domain.datamodel.Result
import br.com.calnolio.payment.domain.datamodel.TerminalInfo
import br.com.calnolio.payment.domain.enums.TransTypeEnum

/**
 * The card reading and EMV processing a terminal offers to the payment flow.
 */
interface PaymentApi {
    /**
     * The payment flow's side of the EMV processing: it gives the amount and type, decides on
     * the application and goes online; the terminal reports through it.
     */
    interface EmvCallback {
        val currentAmount: Int
        val currentTransactionType: TransTypeEnum?
        fun inputAmount(): Int
        fun hasFallbackEnabled(): Boolean
        fun insertCard(contactlessAllowed: Boolean)
        fun cardInsertedOrSwiped(isChip: Boolean)
        fun reTapCard()
        fun insertPassword(isOnline: Boolean, remainingTries: Int)
        /**
         * PaymentProvider returns false here when no transaction type could be chosen.
         */
        fun checkApplicationSelection(aid: String, pan: String, label: String): Boolean
        fun requiredTags(captureMode: CardInfo.CaptureModeEnum?): Array<String>
        fun requiredCaptureTags(): Array<String>
        fun checkCvmRules(tags: String?, cvmLimit: Long?)
        /**
         * Returns the host's answer for the card, or null when none was stored. PaymentProvider
         * builds its PaymentInfo from the tags and PIN block here.
         */
        fun passiveOnlineProc(tags: String?, cachedTransInfo: CachedTransInfo, pinCryptInfo: PinCryptInfo): PaymentOnlineResult?
        fun getDcc(pan: String, captureMode: CardInfo.CaptureModeEnum)
        /**
         * Stripe cards skip the EMV steps and come here with up to three tracks, track 1 at index
         * 0.
         */
        fun onMagFlow(tracks: Array<String>, isDccEnabled: Boolean)
        fun onMagReadCardInfo(tracks: Array<String>, listener: ReadCardInfoListener)
        fun onResult(result: Result)
    }

    /** Told how many PIN digits are typed, for the masked display. */
    interface EmvPinCallback {
        fun onPinKeyEvent(digits: Int)
    }

    /**
     * PaymentProvider sets this, and the removal listener, before calling process().
     */
    fun setCallback(emvCallback: EmvCallback)
    fun setCardRemoval(removeCardListener: InternalFlow.RemoveCardListener)
    /**
     * PaymentProvider wraps this in runCatching, so a tag that fails there becomes null.
     */
    fun getTLVByEmvTag(tag: String): String
    fun getTLVByEmvTags(tags: Array<out String>): String
    fun getPinDukptEncryption(data: String): Array<String>
    fun getCheckedPinDukptEncryption(data: String): Array<String>
    fun addAidList(aidList: List<Aid>)
    fun addCapkList(capkList: List<Capk>)
    fun process()
    fun detectCard(detectCardListener: DetectCardListener, validateCard: Boolean)
    fun readCardInfo(readCardInfoListener: ReadCardInfoListener)
    fun detectCardRemoval(removeCardListener: RemoveCardListener)
    fun getCurrentKSN(): String?
    fun stopProcess()
    fun cancelCardRead()
    fun isPedCustomAsteriskSupported(): Boolean
    fun isCardInserted(): Boolean
    fun setPinDefaultLayoutUsage(useDefaultLayout: Boolean)
    /**
     * PaymentProvider passes true with a default config when the application gives no layout.
     */
    fun setPinDefaultLayoutUsage(useDefaultLayout: Boolean, pinLayoutConfig: PinLayoutConfig)
    fun finish()
    fun resetControlVars()
    fun setTerminalInfo(terminalInfo: TerminalInfo?)
}

interface InternalFlow {
    /** Told to ask for the card's removal, then that it is out. */
    interface RemoveCardListener {
        fun onRemoveCard()
        /**
         * The default is a no-op, so implementers need only onRemoveCard.
         */
        fun onCardRemoved() {}
    }
}

interface RemoveCardListener : InternalFlow.RemoveCardListener {
    fun onError(throwable: Throwable)
    fun noCardInserted() {}
}

interface ReadCardInfoListener : InternalFlow.RemoveCardListener {
    fun onCardReading() {}
    fun onCardInfo(cardInfo: CardInfo)
    fun onError(result: Result)
}

interface DetectCardListener {
    fun onCardDetected(captureMode: CardInfo.CaptureModeEnum?)
    fun onError(result: Result)
}

interface PrintCallback {
    fun onSuccess()
    fun onError(errorCode: Int)
}

interface CustomizedTextInterface {
    val text: String
    val alignment: br.com.calnolio.payment.domain.enums.Alignment
    val textSize: br.com.calnolio.payment.domain.enums.CustomizedTextSize
}
