/*
 * Counts chip (ICC) card read attempts and, once three have been made, moves to a magnetic-stripe
 * (MAG) step, with a timer of the same length bounding each step. There are two entry points.
 * handleFallbackFlow pushes each attempt into a PublishSubject whose subscribers fire listener
 * callbacks. handleFallbackFlowAndReturnResponse calls the same handlers directly and returns a
 * FallbackResponse. Both paths share iccAttempts, fallbackStep, the running flag and the timer
 * disposables, and finishFallbackFlow resets all of them and drops the listener.
 */
package stone.controllers

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

/**
 * The constructor is private, so the only instance comes from getInstance.
 */
class FallbackControllerImpl private constructor(private val defaultTimeoutInSeconds: Int) : FallbackController {
    private enum class ReadAttemptType {
        ICC,
        MAG
    }

    companion object {
        private const val FIRST_ATTEMPT = 1
        private const val MIN_ICC_ATTEMPTS_REQUIRED = 3

        private var INSTANCE: FallbackControllerImpl? = null

        @JvmOverloads
        @JvmStatic
        fun getInstance(defaultTimeoutInSeconds: Int = 60): FallbackControllerImpl {
            // Only the first call's timeout is used; later arguments are ignored once INSTANCE
            // exists.
            if (INSTANCE == null) INSTANCE = FallbackControllerImpl(defaultTimeoutInSeconds)
            return INSTANCE!!
        }
    }

    /**
     * Counts ICC attempts since the flow started, and goes back to 0 in finishFallbackFlow.
     */
    private var iccAttempts = 0
    /**
     * Set on the first ICC attempt and cleared by finishFallbackFlow; both timers drop their tick
     * while it is false.
     */
    private var isFallbackControlRunning = false
    private var iccTimerDisposable: Disposable? = null
    private var magTimerDisposable: Disposable? = null
    private var fallbackListener: FallbackController.FallbackListener? = null
    /**
     * Has no subscribers until the flow first starts, and PublishSubject does not replay, so
     * events pushed before then are lost.
     */
    private val cardReadAttemptTypeStream: PublishSubject<ReadAttemptType> = PublishSubject.create()
    private val cardReadAttemptsCompositeDisposable = CompositeDisposable()

    override fun getDefaultTimeout(): Int {
        return defaultTimeoutInSeconds
    }

    /**
     * Moves to MAG_STEP only through three ICC attempts or the ICC timer, and returns to ICC_STEP
     * on finish.
     */
    override var fallbackStep = FallbackStep.ICC_STEP
        private set

    @Throws(FallbackController.InvalidCardModeException::class)
    override fun handleFallbackFlow(isAnIccTransaction: Boolean) {
        val cardReadAttemptType = if (isAnIccTransaction) ReadAttemptType.ICC else ReadAttemptType.MAG
        if (isNotInFallback()) {
            // A MAG read before the flow is running is ignored, so the flow can only be started by
            // an ICC read.
            if (cardReadAttemptType == ReadAttemptType.MAG) return
            // Subscriptions must exist before onNext below, or the first ICC event would be
            // missed.
            configureCardReadAttemptsSubscriptions()
            configureIccAttemptsTimer()
            isFallbackControlRunning = true
        }
        // A step mismatch throws inside doOnNext, so RxJava routes it to the subscriber's onError
        // and ends that subscription instead of throwing to this caller.
        cardReadAttemptTypeStream.onNext(cardReadAttemptType)
    }

    override fun handleFallbackFlowAndReturnResponse(isAnIccTransaction: Boolean): FallbackResponse {
        var response: FallbackResponse
        val cardReadAttemptType = if (isAnIccTransaction) ReadAttemptType.ICC else ReadAttemptType.MAG
        // This path sets up no stream subscriptions. A MAG read before the flow starts falls
        // through to UNKNOWN because the step is still ICC_STEP.
        if (isNotInFallback() && cardReadAttemptType == ReadAttemptType.ICC) {
            configureIccAttemptsTimer()
            isFallbackControlRunning = true
        }
        // For example, an ICC read in ICC_STEP counts an attempt, a MAG read in MAG_STEP returns
        // RETRY_TRANSACTION, and any mismatch returns UNKNOWN without ending the flow.
        response = if (cardReadAttemptType == ReadAttemptType.ICC &&
                fallbackStep === FallbackStep.ICC_STEP) {
            handleIccReadAttempt()
        } else if (cardReadAttemptType == ReadAttemptType.MAG &&
                fallbackStep === FallbackStep.MAG_STEP) {
            retryTransaction()
        } else {
            FallbackResponse.UNKNOWN
        }
        return response
    }

    override fun stopFallbackFlow() {
        finishFallbackFlow()
    }

    override fun isCurrentlyInFallback(): Boolean {
        return fallbackStep === FallbackStep.MAG_STEP
    }

    override fun fallbackStartingOrStarted(): Boolean {
        return isFallbackControlRunning
    }

    override fun setFallbackListener(fallbackListener: FallbackController.FallbackListener?) {
        this.fallbackListener = fallbackListener
    }

    override fun removeFallbackListener(fallbackListener: FallbackController.FallbackListener?) {
        // Clears the listener only if the caller passes the one currently held.
        if (this.fallbackListener == fallbackListener) cleanListener()
    }

    private fun configureCardReadAttemptsSubscriptions() {
        val iccEventsDisposable = cardReadAttemptTypeStream
                .filter { cardReadAttemptType: ReadAttemptType -> cardReadAttemptType === ReadAttemptType.ICC }
                .doOnNext {
                    if (fallbackStep !== FallbackStep.ICC_STEP) throw FallbackController.InvalidCardModeException()
                }
                .subscribeBy(
                        onError = { onFallbackFlowFinishedWithError() },
                        onNext = { handleIccReadAttempt() }
                )
        val magEventsDisposable = cardReadAttemptTypeStream
                .filter { cardReadAttemptType: ReadAttemptType -> cardReadAttemptType === ReadAttemptType.MAG }
                .doOnNext {
                    if (fallbackStep !== FallbackStep.MAG_STEP) throw FallbackController.InvalidCardModeException()
                }
                .subscribeBy(
                        onError = {
                            onFallbackFlowFinishedWithError()
                            finishFallbackFlow()
                        },
                        onNext = { retryTransaction() }
                )
        cardReadAttemptsCompositeDisposable.addAll(iccEventsDisposable, magEventsDisposable)
    }

    private fun handleIccReadAttempt(): FallbackResponse {
        var response: FallbackResponse
        // Trace: attempt 1 returns ON_FALLBACK_CONTROLLER_RUN, attempt 2 returns
        // RETRY_TRANSACTION, and attempt 3 switches to MAG_STEP, starts the MAG timer and returns
        // ON_FALLBACK_START.
        iccAttempts++
        if (iccAttempts >= MIN_ICC_ATTEMPTS_REQUIRED) {
            fallbackStep = FallbackStep.MAG_STEP
            configureMagAttemptsTimer()
            response = onFallbackStart()
        } else if (iccAttempts == FIRST_ATTEMPT) {
            response = onFallbackControllerRun()
        } else {
            response = retryTransaction()
        }
        return response
    }

    private fun configureIccAttemptsTimer() {
        // Emits once after the default timeout; the filters discard the tick if the flow has ended
        // or has already left ICC_STEP.
        iccTimerDisposable = Observable
                .timer(defaultTimeoutInSeconds.toLong(), TimeUnit.SECONDS)
                .filter { isFallbackControlRunning }
                .filter { fallbackStep === FallbackStep.ICC_STEP }
                .subscribeBy(
                        onError = { onFallbackFlowFinishedWithError() },
                        onNext = {
                            if (iccAttempts >= MIN_ICC_ATTEMPTS_REQUIRED) {
                                fallbackStep = FallbackStep.MAG_STEP
                                configureMagAttemptsTimer()
                                onFallbackStart()
                            } else {
                                // Fewer than three ICC attempts were made within the window, so
                                // the listener is told of the timeout and everything is reset.
                                onIccAttemptsTimeout()
                                finishFallbackFlow()
                            }
                        }
                )
    }

    private fun configureMagAttemptsTimer() {
        // Cancelling the ICC timer keeps it from firing in MAG_STEP; the MAG step then gets its
        // own full window of defaultTimeoutInSeconds.
        disposeIfPossible(iccTimerDisposable)
        magTimerDisposable = Observable
                .timer(defaultTimeoutInSeconds.toLong(), TimeUnit.SECONDS)
                .filter { isFallbackControlRunning }
                .filter { fallbackStep === FallbackStep.MAG_STEP }
                .subscribeBy(
                        onError = { onFallbackFlowFinishedWithError() },
                        onNext = {
                            onMagAttemptsTimeout()
                            finishFallbackFlow()
                        }
                )
    }

    private fun finishFallbackFlow() {
        // clear disposes the current subscriptions but keeps the composite usable for the next
        // configureCardReadAttemptsSubscriptions.
        cardReadAttemptsCompositeDisposable.clear()
        iccTimerDisposable?.let { disposeIfPossible(it) }
        magTimerDisposable?.let { disposeIfPossible(it) }
        isFallbackControlRunning = false
        iccAttempts = 0
        fallbackStep = FallbackStep.ICC_STEP
        // The listener is dropped on every finish, so a caller must set it again before the next
        // flow.
        cleanListener()
    }

    private fun onFallbackControllerRun(): FallbackResponse {
        // The listener is optional; the response value is returned whether or not one is set.
        if (fallbackListener != null) fallbackListener!!.onFallbackControllerRun()
        return FallbackResponse.ON_FALLBACK_CONTROLLER_RUN
    }

    private fun retryTransaction(): FallbackResponse {
        if (fallbackListener != null) fallbackListener!!.retryTransaction()
        return FallbackResponse.RETRY_TRANSACTION
    }

    private fun onFallbackStart(): FallbackResponse {
        if (fallbackListener != null) fallbackListener!!.onFallbackStart()
        return FallbackResponse.ON_FALLBACK_START
    }

    private fun onIccAttemptsTimeout(): FallbackResponse {
        if (fallbackListener != null) fallbackListener!!.iccAttemptsTimeout()
        return FallbackResponse.ICC_ATTEMPTS_TIMEOUT
    }

    private fun onMagAttemptsTimeout(): FallbackResponse {
        if (fallbackListener != null) fallbackListener!!.magAttemptsTimeout()
        return FallbackResponse.MAG_ATTEMPTS_TIMEOUT
    }

    private fun onFallbackFlowFinishedWithError(): FallbackResponse {
        if (fallbackListener != null) fallbackListener!!.fallbackFlowFinishedWithError()
        return FallbackResponse.FALLBACK_FLOW_FINISHED_WITH_ERROR
    }

    private fun isNotDisposed(disposable: Disposable?): Boolean {
        // A null disposable is treated as already disposed, so disposeIfPossible skips it.
        return disposable?.isDisposed?.not() ?: false
    }

    private fun disposeIfPossible(disposable: Disposable?) {
        if (isNotDisposed(disposable)) disposable!!.dispose()
    }

    private fun isNotInFallback(): Boolean {
        return !isFallbackControlRunning
    }

    private fun cleanListener() {
        fallbackListener = null
    }
}
