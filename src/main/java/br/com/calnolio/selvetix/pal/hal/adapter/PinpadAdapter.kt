/*
 * Adapts a Pinpad device to the PaymentApi interface, handing table loading, card detection, card
 * processing, online PIN entry and aborts to controllers that are built lazily and share one
 * pinpad, callback wrapper, beep player and Tables holder. Each card or table entry point first
 * opens the pinpad, passes the still-stored currentJob to the abort controller to be cancelled and
 * joined, and then stores the controller's new job. All controller coroutines get the same
 * single-thread dispatcher. setCallback must run before anything that reaches coreEmvCallback, and
 * setCardRemoval before process, because both fields are lateinit.
 */
package br.com.calnolio.selvetix.pal.hal.adapter

import android.content.Context
import android.media.MediaPlayer
import br.com.calnolio.payment.domain.datamodel.Aid
import br.com.calnolio.payment.domain.datamodel.Capk
import br.com.calnolio.payment.domain.datamodel.PinLayoutConfig
import br.com.calnolio.payment.domain.datamodel.TerminalInfo
import br.com.calnolio.payment.domain.exception.PalException
import br.com.calnolio.payment.domain.interfaces.DetectCardListener
import br.com.calnolio.payment.domain.interfaces.InternalFlow
import br.com.calnolio.payment.domain.interfaces.PaymentApi
import br.com.calnolio.payment.domain.interfaces.ReadCardInfoListener
import br.com.calnolio.payment.domain.interfaces.RemoveCardListener
import br.com.calnolio.selvetix.hal.api.bc.Pinpad
import br.com.calnolio.selvetix.pal.hal.R
import br.com.calnolio.selvetix.pal.hal.adapter.pinpad.abort.AbortController
import br.com.calnolio.selvetix.pal.hal.adapter.pinpad.detection.CardDetectionController
import br.com.calnolio.selvetix.pal.hal.adapter.pinpad.pin.OnlinePinController
import br.com.calnolio.selvetix.pal.hal.adapter.pinpad.processor.CardProcessorController
import br.com.calnolio.selvetix.pal.hal.adapter.pinpad.tables.Tables
import br.com.calnolio.selvetix.pal.hal.adapter.pinpad.tables.TablesController
import br.com.calnolio.selvetix.pal.hal.adapter.pinpad.tables.TablesMaintenance
import br.com.calnolio.selvetix.pal.hal.callbacks.PinpadCallbacksWrapper
import br.com.calnolio.selvetix.settings.client.domain.TerminalSettingsManager
import java.util.concurrent.Executors
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.runBlocking
import org.slf4j.LoggerFactory

class PinpadAdapter(
    private val context: Context,
    private val pinpad: Pinpad,
    private val callbacksWrapper: PinpadCallbacksWrapper,
    private val terminalSettings: TerminalSettingsManager? = null,
    private val hasPedKeyboard: Boolean = false
) : PaymentApi {

    /**
     * Read only by process(); calling process before setCardRemoval throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var removeCardListener: InternalFlow.RemoveCardListener
    private lateinit var coreEmvCallback: PaymentApi.EmvCallback
    private var isCardInserted: Boolean = false
    private var isPedCustomAsteriskSupported: Boolean = false
    private val logger = LoggerFactory.getLogger(PinpadAdapter::class.java)
    /**
     * One dedicated thread backs every controller coroutine, so their pinpad work runs one piece
     * at a time on that thread.
     */
    private val coroutineContext = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    /**
     * Last job started by any operation; the next operation or stopProcess hands it to
     * AbortController before replacing it.
     */
    private var currentJob: Job? = null
    /**
     * MediaPlayer.create returns null if the sound can't be prepared; the same instance is handed
     * to both the processor and PIN controllers.
     */
    private val beep = MediaPlayer.create(
        context, R.raw.beeping_sound
    )

    /**
     * Shared with tablesController and processorController; addAidList and addCapkList write their
     * lists here before a load, so each load sees the newest AID and CAPK lists together.
     */
    private val tables: Tables = Tables()

    /**
     * Built on first access and reads coreEmvCallback then, so the first access must come after
     * coreEmvCallback is assigned.
     */
    private val tablesController by lazy {
        TablesController(
            TablesMaintenance(pinpad),
            coreEmvCallback,
            tables
        )
    }
    private val detectionController by lazy {
        CardDetectionController(
            pinpad,
            callbacksWrapper
        )
    }
    private val processorController by lazy {
        CardProcessorController(
            context, pinpad,
            callbacksWrapper,
            beep, tables,
            terminalSettings = terminalSettings,
            hasPedKeyboard = hasPedKeyboard
        )
    }
    private val pinController by lazy {
        OnlinePinController(
            context,
            pinpad,
            callbacksWrapper,
            beep, terminalSettings,
            hasPedKeyboard = hasPedKeyboard
        )
    }
    private val abortController by lazy {
        AbortController(
            pinpad,
            callbacksWrapper = callbacksWrapper
        )
    }

    override fun setCallback(emvCallback: PaymentApi.EmvCallback) {
        // Must be assigned before the next line, because touching tablesController for the first
        // time runs the lazy block that reads this field.
        coreEmvCallback = emvCallback
        tablesController.setCoreEmvCallback(emvCallback)
    }

    override fun setCardRemoval(removeCardListener: InternalFlow.RemoveCardListener) {
        this.removeCardListener = removeCardListener
    }

    /**
     * Not synchronized and doesn't touch currentJob, so a tag can be read while a process job is
     * still running.
     */
    override fun getTLVByEmvTag(tag: String): String {
        pinpad.open()
        return processorController.retrieveTag(tag)
    }

    override fun getTLVByEmvTags(tags: Array<out String>): String {
        pinpad.open()
        return processorController.retrieveTags(tags)
    }

    /**
     * Blocks the caller until the PIN coroutine finishes; the job is stored first so a concurrent
     * synchronized call can cancel it while this thread waits in await.
     */
    override fun getPinDukptEncryption(data: String): Array<String> =
        runBlocking {
            pinpad.open()
            pinController.deferredPINInputAsync(data, coreEmvCallback, coroutineContext).apply {
                currentJob = this
            }.await().pinData()
        }

    @Synchronized
    override fun getCheckedPinDukptEncryption(data: String): Array<String> {
        return runBlocking {
            pinpad.open()
            // Cancels whatever job is still running before PIN entry starts, so the PIN prompt
            // doesn't overlap a detection or processing job.
            abortController.cancelAndJoinCoroutine(currentJob)
            getPinDukptEncryption(data)
        }
    }

    @Synchronized
    override fun addAidList(aidList: List<Aid>) {
        try {
            // The list is stored before loading so tryLoadTables reads the new AIDs together with
            // the CAPKs from the last addCapkList call.
            tables.aidList = aidList
            pinpad.open()
            abortController.cancelAndJoinCoroutine(currentJob)
            currentJob = tablesController.tryLoadTables(coroutineContext)
            // Waits for the load so the method returns only after the tables have been written.
            runBlocking {
                currentJob?.join()
            }
        } catch (exception: PalException) {
            val adapterResult = exception.toResult()
            coreEmvCallback.onResult(adapterResult)
        }
    }

    @Synchronized
    override fun addCapkList(capkList: List<Capk>) {
        try {
            tables.capkList = capkList
            pinpad.open()
            abortController.cancelAndJoinCoroutine(currentJob)
            currentJob = tablesController.tryLoadTables(coroutineContext)
            runBlocking {
                currentJob?.join()
            }
        } catch (exception: PalException) {
            val adapterResult = exception.toResult()
            coreEmvCallback.onResult(adapterResult)
        }
    }

    @Synchronized
    override fun process() {
        logger.trace("process()")
        pinpad.open()
        abortController.cancelAndJoinCoroutine(currentJob)
        // Returns at once with the job running; the outcome arrives through coreEmvCallback and
        // removeCardListener.
        currentJob = processorController.process(coreEmvCallback, removeCardListener, coroutineContext)
        logger.trace("process")
    }

    @Synchronized
    override fun detectCard(detectCardListener: DetectCardListener, validateCard: Boolean) {
        logger.trace("detectCard(detectCardListener = {}, validateCard = {})", detectCardListener, validateCard)
        pinpad.open()
        abortController.cancelAndJoinCoroutine(currentJob)
        currentJob =
            detectionController.detectCard(detectCardListener, validateCard, coroutineContext)
        logger.trace("detectCard")
    }

    @Synchronized
    override fun readCardInfo(readCardInfoListener: ReadCardInfoListener) {
        pinpad.open()
        abortController.cancelAndJoinCoroutine(currentJob)
        currentJob = processorController.readCard(readCardInfoListener, coreEmvCallback, coroutineContext)
    }

    @Synchronized
    override fun detectCardRemoval(removeCardListener: RemoveCardListener) {
        pinpad.open()
        abortController.cancelAndJoinCoroutine(currentJob)
        currentJob = detectionController.removeCard(removeCardListener, coroutineContext)
    }

    override fun getCurrentKSN(): String? {
        logger.trace("getCurrentKSN()")
        pinpad.open()
        // Example: if "316" returns code 42 and "308" returns code 0, the "308" output is the KSN.
        // Any other nonzero final code is logged and null is returned.
        var result = pinpad.getDUKPT("316")

        // Retry with key index 308 when 316 reports code 42
        if (result.resultCode == 42)
            result = pinpad.getDUKPT("308")

        val ksn: String? = when (result.resultCode) {
            0 -> result.output
            else -> {
                logger.error("getDUKPT error. Code {}", result.resultCode)
                null
            }
        }
        logger.trace("getCurrentKSN = {}", ksn)
        return ksn
    }

    @Synchronized
    override fun stopProcess() {
        pinpad.open()
        // Gives the current job to cancelAndAbort, whereas cancelCardRead below calls abort
        // without passing or clearing currentJob.
        abortController.cancelAndAbort(currentJob)
    }

    @Synchronized
    override fun cancelCardRead() {
        pinpad.open()
        abortController.abort()
    }

    override fun isPedCustomAsteriskSupported(): Boolean {
        return isPedCustomAsteriskSupported
    }

    override fun isCardInserted(): Boolean {
        return isCardInserted
    }

    override fun setPinDefaultLayoutUsage(useDefaultLayout: Boolean) {

    }

    override fun setPinDefaultLayoutUsage(
        useDefaultLayout: Boolean,
        pinLayoutConfig: PinLayoutConfig
    ) {
        // Accessibility mode sets only the skin name, so any PIN_KBD_LAYOUT_ID stored by an
        // earlier regular-mode call stays in runtimeProperties.
        if (pinLayoutConfig.isAccessibilityMode) {
            pinpad.runtimeProperties["KEY_INGENICO_ACTIVITY_PIN"] =
                context.getString(R.string.accessibility_skin_name)
        } else {
            // Sets the regular keyboard layout resource id alongside the regular skin name read
            // from string resources.
            pinpad.runtimeProperties["PIN_KBD_LAYOUT_ID"] =
                R.layout.regularkeyboard
            pinpad.runtimeProperties["KEY_INGENICO_ACTIVITY_PIN"] =
                context.getString(R.string.regular_skin_name)
        }
    }

    override fun finish() {

    }

    override fun resetControlVars() {

    }

    override fun setTerminalInfo(terminalInfo: TerminalInfo?) {

    }

}
