/*
 * Robolectric tests that drive the PAL payment provider through the simulated terminal. The system
 * property "selvetix.terminal.card" picks the card the terminal presents: "chip", "stripe" or
 * "none". Flow answers the payment callbacks the way an application would: it logs each step it is
 * given as a string, answers the online step with an approval or a denial, and releases a latch on
 * the final Result. setUp clears PAL's cached device and payment provider by reflection and
 * initializes PAL again, so no test inherits another's state. Other tests cover reading a card,
 * printing, device info and Mifare cards.
 */
package br.com.calnolio.pay.core

import android.graphics.Bitmap
import br.com.calnolio.payment.domain.datamodel.CandidateAppInfo
import br.com.calnolio.payment.domain.datamodel.CardInfo
import br.com.calnolio.payment.domain.datamodel.Installment
import br.com.calnolio.payment.domain.datamodel.PaymentInfo
import br.com.calnolio.payment.domain.datamodel.PaymentOnlineResult
import br.com.calnolio.payment.domain.datamodel.PrinterBuffer
import br.com.calnolio.payment.domain.datamodel.Result
import br.com.calnolio.payment.domain.datamodel.TransAppSelectedInfo
import br.com.calnolio.payment.domain.enums.TransTypeEnum
import br.com.calnolio.payment.domain.interfaces.PaymentFlowCallback
import br.com.calnolio.payment.domain.interfaces.PaymentFlowListener
import br.com.calnolio.payment.domain.interfaces.PrintCallback
import br.com.calnolio.payment.domain.interfaces.ReadCardInfoListener
import br.com.calnolio.payment.domain.paymentflow.qrcode.bitmap.BitmapWrapper
import br.com.calnolio.payment.domain.paymentflow.qrcode.model.InputQRCodeResult
import br.com.calnolio.selvetix.hal.api.mifare.MifareCardCallback
import br.com.calnolio.selvetix.hal.api.mifare.MifareKeyType
import br.com.calnolio.selvetix.hal.api.provider.AutoProvider
import br.com.calnolio.selvetix.hal.terminal.TerminalPrinter
import br.com.calnolio.selvetix.settings.client.domain.TerminalSettingsRepository
import br.com.calnolio.selvetix.settings.client.domain.helper.UriHelper
import br.com.calnolio.selvetix.settings.provider.TerminalSettingsProvider
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * The Robolectric runner supplies Android classes such as Bitmap, Parcel and MediaPlayer, which
 * every test here uses directly or through PAL.
 */
@RunWith(RobolectricTestRunner::class)
class PALTest {
    /**
     * A getter, so each use fetches the application Robolectric set up for the current test.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    /** Plays the application's side: approves online, keeps what it is told. */
    private class Flow(val approve: Boolean = true) : PaymentFlowListener {
        // Set by onCallbackInstance. Any flow callback that arrived before it would throw
        // UninitializedPropertyAccessException when it answers through callback.
        lateinit var callback: PaymentFlowCallback
        // Synchronized because the flow adds steps from its own threads while the test thread
        // reads the list.
        val steps: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())
        /** The PIN request reaches the flow from its own coroutine: waits for a step up to 5 s. */
        fun saw(step: String) = (1..50).any { steps.contains(step) || run { Thread.sleep(100); false } }
        // The PaymentInfo sent for online processing; it stays null if the flow never reached the
        // host step.
        var sent: PaymentInfo? = null
        var result: Result? = null
        // Counted down once, in onResult. pay waits on it for at most 10 seconds.
        val done = CountDownLatch(1)
        override fun onCallbackInstance(callback: PaymentFlowCallback) { this.callback = callback }
        // Always picks index 1, the second candidate. With the chip card and no transaction type
        // this leads to "app MASTERCARD DEBIT" in hostDenialAndApplicationChoice.
        override fun onTransAppSelection(list: List<CandidateAppInfo>) { steps += "selection"; callback.setSelectedAppIndex(1) }
        override fun onInstallmentSelection() { steps += "installments" }
        override fun onTransAppSelected(transAppSelectedInfo: TransAppSelectedInfo) {
            // Logs brand and type together, for example "app MASTERCARD CREDIT", which the tests
            // match as whole strings.
            steps += "app ${transAppSelectedInfo.brandName} ${transAppSelectedInfo.transactionTypeInfo.transTypeEnum}"
        }
        override fun onCardDetection(chipPresent: Boolean) {}
        override fun onCardReTap() {}
        override fun onCardDetected(chipPresent: Boolean) { steps += "detected $chipPresent" }
        override fun onRemoveCard() {}
        override fun onCardRemoved() { steps += "removed" }
        override fun onCvvInsertion() {}
        // With the chip card this logs "pin offline=false tries=3", which two tests wait for with
        // saw.
        override fun onInsertPassword(isOfflinePin: Boolean, remainingPinTries: Int, customAsteriskPosition: Boolean) {
            steps += "pin offline=$isOfflinePin tries=$remainingPinTries"
        }
        // Answers at once from inside the callback. With approve it sends APPROVED with "00" and
        // "0000"; otherwise DENIED with "51" and "1016", and the flow then ends with result code
        // -6.
        override fun onOnlineProcessing(paymentInfo: PaymentInfo) {
            sent = paymentInfo
            callback.setPaymentOnlineResult(
                PaymentOnlineResult.builder()
                    .onlineResult(if (approve) PaymentOnlineResult.OnlineResultEnum.APPROVED else PaymentOnlineResult.OnlineResultEnum.DENIED)
                    .authorizationCode(if (approve) "00" else "51").resultCode(if (approve) "0000" else "1016").build()
            )
        }
        // The result is stored before the countdown, so the test thread reads it as soon as await
        // returns.
        override fun onResult(result: Result) { this.result = result; done.countDown() }
        override fun onAmountRequired() {}
        override fun getQuotation(cardNumber: String, captureMode: CardInfo.CaptureModeEnum) {}
        // The QR payload is a fixed prefix with the amount appended, so 1500 gives the prefix
        // followed by "1500".
        override fun onRequestQRCode(amount: Long, transType: TransTypeEnum, installment: Installment?) {
            callback.setInputQRCode(InputQRCodeResult("00020101021226$amount", transType))
        }
        // Logs the bitmap width and entry mode, for example "qr 384 QR_CODE", then goes online the
        // same way a card payment does, so the QR flow also ends in onResult.
        override fun onPresentQRCode(qrCode: BitmapWrapper, paymentInfo: PaymentInfo) {
            steps += "qr ${qrCode.bitmap.width} ${paymentInfo.cardEntryMode}"
            onOnlineProcessing(paymentInfo)
        }
    }

    @Before
    fun setUp() {
        // Every media source gets an empty MediaInfo, so any sound the flow plays can be prepared
        // under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        // PAL is a singleton. Clearing device and paymentProvider makes initialize build them
        // again instead of keeping those left by an earlier test.
        PAL::class.java.getDeclaredField("device").apply { isAccessible = true }.set(PAL, null)
        PAL::class.java.getDeclaredField("paymentProvider").apply { isAccessible = true }.set(PAL, null)
        // initialize returns 0 on success.
        assertEquals(0, PAL.initialize(context))
    }

    /**
     * The card kind is set before startPayment so the terminal presents it. A null type leaves the
     * choice of application to onTransAppSelection, as in hostDenialAndApplicationChoice.
     */
    private fun pay(card: String, type: TransTypeEnum?, approve: Boolean = true): Flow {
        System.setProperty("selvetix.terminal.card", card)
        val flow = Flow(approve)
        PAL.getPaymentProvider().apply { setPaymentFlowListener(flow); startPayment(1500, type) }
        // Fails the test if no Result arrives within 10 seconds.
        assertTrue(flow.done.await(10, TimeUnit.SECONDS))
        return flow
    }

    @Test
    fun chipCardGoesOnlineWithPinAndCryptogram() {
        val flow = pay("chip", TransTypeEnum.CREDIT)
        val sent = flow.sent!!
        assertEquals(CardInfo.CaptureModeEnum.ICC, sent.cardEntryMode)
        assertEquals("5448280000000007", sent.cardPan)
        assertEquals("STAND IN/CARDHOLDER", sent.cardHolderName)
        // The encrypted PIN block handed to the host is 16 characters long.
        assertEquals(16, sent.encryptedPin!!.length)
        assertTrue(sent.iccRelatedData!!.contains("9F0206000000001500"))
        // Application choice and installments are already in the list; the PIN step is awaited
        // with saw because it comes from another coroutine.
        assertTrue(flow.steps.containsAll(listOf("app MASTERCARD CREDIT", "installments")) && flow.saw("pin offline=false tries=3"))
        assertEquals(0, flow.result!!.resultCode)
    }

    /**
     * Registers the settings content provider so the repository can write the preference, then
     * resets the device and initializes PAL again so it reads event callbacks as off. The PIN
     * request must still reach the listener.
     */
    @Test
    fun descriptiveFlowWhenEventCallbacksAreOff() {
        Robolectric.setupContentProvider(TerminalSettingsProvider::class.java, UriHelper.AUTHORITY)
        TerminalSettingsRepository(context.contentResolver).setPreferences(mapOf("IS_EVENT_BASED_CALLBACK_ENABLED" to false))
        PAL::class.java.getDeclaredField("device").apply { isAccessible = true }.set(PAL, null)
        PAL.initialize(context)
        val flow = pay("chip", TransTypeEnum.DEBIT)
        assertTrue(flow.saw("pin offline=false tries=3"))
        assertEquals(0, flow.result!!.resultCode)
    }

    @Test
    fun hostDenialAndApplicationChoice() {
        // No transaction type together with a denied host answer: the flow must ask for an
        // application and end with -6.
        val flow = pay("chip", null, approve = false)
        assertTrue(flow.steps.containsAll(listOf("selection", "app MASTERCARD DEBIT")))
        assertEquals(-6, flow.result!!.resultCode)
    }

    @Test
    fun stripeCardGoesOnlineWithTracks() {
        // The stripe card goes online as MAG, with track 2 data and no ICC data.
        val sent = pay("stripe", TransTypeEnum.DEBIT).sent!!
        assertEquals(CardInfo.CaptureModeEnum.MAG, sent.cardEntryMode)
        assertEquals("5448280000000007", sent.cardPan)
        assertEquals("5448280000000007D31122010000000000", sent.cardTrack2Data)
        assertNull(sent.iccRelatedData)
    }

    /**
     * Uses the startPayment overload with no installment and capture mode QR_CODE. The exact step
     * list proves that no card step ran, only the QR display.
     */
    @Test
    fun qrCodePaymentShowsTheOrderCode() {
        val flow = Flow()
        PAL.getPaymentProvider().apply {
            setPaymentFlowListener(flow)
            startPayment(1500, TransTypeEnum.PIX, null, CardInfo.CaptureModeEnum.QR_CODE)
        }
        assertTrue(flow.done.await(10, TimeUnit.SECONDS))
        assertEquals(listOf("qr 384 QR_CODE"), flow.steps)
        assertEquals(0, flow.result!!.resultCode)
    }

    /**
     * With card "none" the first read waits. It is cancelled after 200 ms, then a second read with
     * the chip card must succeed. onError also adds to cards, so single() shows the cancelled read
     * reported nothing to the listener.
     */
    @Test
    fun abortStopsAWaitingCardRead() {
        System.setProperty("selvetix.terminal.card", "none")
        val cards = mutableListOf<Any>()
        val read = CountDownLatch(1)
        val listener = object : ReadCardInfoListener {
            override fun onCardInfo(cardInfo: CardInfo) { cards += cardInfo; read.countDown() }
            override fun onError(result: Result) { cards += result }
            override fun onRemoveCard() {}
        }
        val provider = PAL.getPaymentProvider()
        provider.readCardInfo(listener)
        // Gives the first read time to start waiting before it is cancelled.
        Thread.sleep(200)
        provider.cancelReadCard()
        System.setProperty("selvetix.terminal.card", "chip")
        provider.readCardInfo(listener)
        assertTrue(read.await(10, TimeUnit.SECONDS))
        assertEquals("5448280000000007", (cards.single() as CardInfo).pan)
    }

    /**
     * Prints one text line and a 384 by 40 image. TerminalPrinter.printed may hold output from
     * earlier jobs, so only its last two entries are compared. The simulated printer must then
     * report a total of 5 millimetres printed.
     */
    @Test
    fun printsBufferAndCountsImagePixels() {
        val printed = CountDownLatch(1)
        val bitmap = Bitmap.createBitmap(384, 40, Bitmap.Config.ARGB_8888)
        PAL.getPrinterProvider()!!.print(PrinterBuffer().addLine("TOTAL 15,00").addImage(bitmap), object : PrintCallback {
            override fun onSuccess() = printed.countDown()
            override fun onError(errorCode: Int) {}
        })
        assertTrue(printed.await(1, TimeUnit.SECONDS))
        assertEquals(listOf("TOTAL 15,00", bitmap), TerminalPrinter.printed.takeLast(2))
        assertEquals(5, AutoProvider.getProvider().getPrinter(mapOf("KEY_CONTEXT" to context)).getTotalMillimetersPrinted())
    }

    @Test
    fun deviceInfo() {
        // The serial number is read from this system property when deviceInfo is built.
        System.setProperty("selvetix.terminal.serial", "PB0012345")
        val info = PAL.getSystemConfigProvider().deviceInfo
        assertEquals("PB0012345", info.serialNumber)
        assertEquals("T1", info.modelName)
        assertTrue(info.isSelveTix())
    }

    /**
     * Traced case: block 0 is written with bytes 0 to 15 and its value is raised by 5. The first
     * four bytes, read little-endian, go from 0x03020100 to 0x03020105, that is 5, 1, 2, 3.
     * backupBlock copies block 0 to block 1, and reading block 1 shows that result. A key other
     * than six 0xFF bytes is refused with -62.
     */
    @Test
    fun mifareDetectAuthenticateReadWrite() {
        val mifare = MifareProvider(AutoProvider.getProvider().getMifare(mapOf("KEY_CONTEXT" to context)))
        var uid: ByteArray? = null
        mifare.detectCards(object : MifareCardCallback {
            override fun onSuccess(uuid: ByteArray) { uid = uuid }
            override fun onError(errorCode: Int) {}
        })
        assertEquals(4, uid!!.size)
        val key = ByteArray(6) { 0xFF.toByte() }
        assertEquals(-62, mifare.authenticateSector(MifareKeyType.TYPE_A, ByteArray(6), 1))
        assertEquals(0, mifare.authenticateSector(MifareKeyType.TYPE_A, key, 1))
        val data = ByteArray(16) { it.toByte() }
        assertEquals(0, mifare.writeBlock(1, 0, data))
        assertEquals(0, mifare.incrementValue(1, 0, 5))
        assertEquals(0, mifare.backupBlock(1, 0, 1))
        val read = ByteArray(16)
        assertEquals(0, mifare.readBlock(1, 1, read))
        assertArrayEquals(byteArrayOf(5, 1, 2, 3) + data.copyOfRange(4, 16), read)
    }
}
