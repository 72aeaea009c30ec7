/*
 * Polls a payment order's receipt status over HTTP until it reaches a final state, and reports
 * status changes, the final receipt, errors or an abort to callbacks the caller supplies.
 * getPaymentOrderReceipt resets the abort flags, arms a one-shot timeout task and starts
 * requestPolling with CREATED. requestPolling sends one request and routes the reply to
 * handleOnComplete or handleOnError, and each of those either calls requestPolling again or ends
 * the chain. The aborted, timeout, waiting and timer fields are shared instance state, so one
 * instance drives one polling run at a time, and abort can stop it at any point. Every finishing
 * callback receives the SendEvent list gathered from each request sent.
 */
package br.com.calnolio.sdk.android.invoice.data.repository

import br.com.calnolio.sdk.android.commons.analytics.transport.SendEvent
import br.com.calnolio.sdk.android.commons.exceptions.http.ReadException
import br.com.calnolio.sdk.android.infrastructure.http.response.HttpStatusCodeException
import br.com.calnolio.sdk.android.infrastructure.http.response.Response
import br.com.calnolio.sdk.android.invoice.data.domain.response.GetPaymentOrderReceiptResponse
import br.com.calnolio.sdk.android.invoice.domain.exception.ExpiredException
import br.com.calnolio.sdk.android.invoice.domain.exception.FailedException
import br.com.calnolio.sdk.android.invoice.domain.model.response.TransactionStatusEnum
import br.com.calnolio.sdk.android.transport.domain.request.Http
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicReference
import org.slf4j.LoggerFactory

internal class GetPaymentOrderReceiptRepository(
    private val http: Http,
    private val gson: Gson,
    private val idProvider: AtomicReference<String>
) {

    companion object {
        private val logger = LoggerFactory.getLogger(
            "GetPaymentOrderReceiptRepository"
        )

        const val HEADER_AUTHORIZATION_KEY = "Authorization"
        const val QUERY_CURRENT_STATUS = "current_status"

        /**
         * Overall polling limit in milliseconds. With the 5000 ms retry pause, back-to-back
         * transport errors allow roughly 24 retries before the timeout fires, and fewer once
         * request time is counted.
         */
        const val BUSINESS_TIMEOUT = 120_000L

        /**
         * Pause in milliseconds before a retry after a transport error. Successful replies that
         * are not final poll again without any pause.
         */
        const val BUSINESS_WAIT_TIMER = 5_000L
    }

    /**
     * Retry delay read by handleOnError, overwritten from waitingTime on each
     * getPaymentOrderReceipt call.
     */
    private var waiting: Long = BUSINESS_WAIT_TIMER

    /**
     * Timeout task of the current run. handleOnComplete cancels it without an initialization
     * check, so getPaymentOrderReceipt must set it before any response arrives. abort guards with
     * isInitialized instead.
     */
    lateinit var timer: TimerTask

    /**
     * Set only by the timeout task, so the abort wrapper can report a timeout as an error rather
     * than as a plain abort.
     */
    private var timeout = false

    /**
     * Checked before each request. Once it is true, the next requestPolling call ends the chain
     * through onAbort.
     */
    private var aborted = false

    fun getPaymentOrderReceipt(
        authorization: String,
        transactionId: String,
        onChange: (GetPaymentOrderReceiptResponse, List<SendEvent>) -> Unit,
        onComplete: (GetPaymentOrderReceiptResponse, List<SendEvent>) -> Unit,
        onAbort: (List<SendEvent>) -> Unit,
        onError: ((Throwable, List<SendEvent>) -> Unit),
        timeoutTime: Long = BUSINESS_TIMEOUT,
        waitingTime: Long = BUSINESS_WAIT_TIMER,
    ) {
        // The authorization value is logged as a mask and never in clear.
        logger.trace(
            "getPaymentOrderReceipt(authorization = {}, transactionId = {}, onChange = {}, onComplete = {}, onError = {})",
            "***",
            transactionId,
            onChange,
            onComplete,
            onError
        )
        // Both flags are reset so that an abort or timeout from a previous run does not end this
        // run at once.
        aborted = false
        timeout = false
        // Publishes the transaction id through the shared reference before the first request is
        // sent.
        idProvider.set(transactionId)
        waiting = waitingTime
        // Aborts the polling once the overall timeout elapses
        timer = Timer().run {
            object : TimerTask() {
                override fun run() {
                    // timeout is set before abort, so the wrapper passed below already sees it
                    // when the chain reaches onAbort and reports a timeout error.
                    timeout = true
                    abort()
                }
            }.also {
                schedule(it, timeoutTime)
            }
        }
        requestPolling(
            status = TransactionStatusEnum.CREATED,
            authorization = authorization,
            onChange = onChange,
            onComplete = onComplete,
            onAbort = {
                if (timeout) {
                    // A timer-driven abort reaches onError as a ReadException wrapping a "Timeout"
                    // exception. An abort the caller starts through abort reaches onAbort
                    // unchanged.
                    onError(ReadException(Exception("Timeout")), it)
                } else {
                    onAbort(it)
                }
            },
            onError = onError,
        )
        logger.trace("getPaymentOrderReceipt")
    }

    fun abort() {
        logger.trace("abort()")
        aborted = true
        // abort may run before any run has armed the timer, hence the initialization check.
        if (::timer.isInitialized) {
            timer.cancel()
        }
        // Calls disconnect on http as well as setting the flag, because the flag is only read
        // before the next request is sent.
        http.disconnect()
        logger.trace("abort")
    }

    private fun requestPolling(
        status: TransactionStatusEnum,
        authorization: String,
        onChange: (GetPaymentOrderReceiptResponse, List<SendEvent>) -> Unit,
        onComplete: (GetPaymentOrderReceiptResponse, List<SendEvent>) -> Unit,
        onAbort: (List<SendEvent>) -> Unit,
        onError: (Throwable, List<SendEvent>) -> Unit,
        events: List<SendEvent> = emptyList()
    ) {
        // This check is the only place where the aborted flag stops the loop. An abort set during
        // a request takes effect on the next poll attempt or through the http onAbort callback.
        if (aborted) {
            logger.debug("Trying to poll on aborted operation, aborting...")
            onAbort(events)
            logger.debug("Aborted")
        } else {
            // The status the caller last saw is sent as the current_status query. Each request's
            // event is appended to the list, so the final callbacks receive the events of every
            // attempt.
            http.send(
                queries = mapOf(QUERY_CURRENT_STATUS to status.name),
                headers = mapOf(HEADER_AUTHORIZATION_KEY to authorization),
                onComplete = { response, event ->
                    handleOnComplete(
                        currentStatus = status,
                        authorization = authorization,
                        response = response,
                        onChange = onChange,
                        onComplete = onComplete,
                        onAbort = onAbort,
                        onError = onError,
                        events = events + event
                    )
                },
                onError = { throwable, event ->
                    handleOnError(
                        throwable = throwable,
                        status = status,
                        authorization = authorization,
                        onChange = onChange,
                        onComplete = onComplete,
                        onAbort = onAbort,
                        onError = onError,
                        events = events + event
                    )
                },
                onAbort = {
                    onAbort(events + it)
                }
            )
        }
    }

    private fun handleOnError(
        throwable: Throwable,
        status: TransactionStatusEnum,
        authorization: String,
        onChange: (GetPaymentOrderReceiptResponse, List<SendEvent>) -> Unit,
        onComplete: (GetPaymentOrderReceiptResponse, List<SendEvent>) -> Unit,
        onAbort: (List<SendEvent>) -> Unit,
        onError: ((Throwable, List<SendEvent>) -> Unit),
        events: List<SendEvent>
    ) {
        logger.debug("throwable = {}, wait {}ms to polling", throwable, waiting)
        try {
            // Blocks the thread that delivered the error for the retry delay, then polls again
            // with the same status. Transport errors never end the run by themselves; only the
            // timeout, an abort or a later reply can end it.
            Thread.sleep(waiting)
            requestPolling(
                status = status,
                authorization = authorization,
                onChange = onChange,
                onComplete = onComplete,
                onAbort = onAbort,
                onError = onError,
                events = events
            )
        } catch (e: InterruptedException) {
            logger.error("Thread was interrupted, handling abort")
            // An interrupt during the pause ends the run through onAbort, which reports a timeout
            // error if the timeout flag is already set.
            onAbort.invoke(events)
        }
    }

    private fun handleOnComplete(
        currentStatus: TransactionStatusEnum,
        authorization: String,
        response: Response,
        onChange: (GetPaymentOrderReceiptResponse, List<SendEvent>) -> Unit,
        onComplete: (GetPaymentOrderReceiptResponse, List<SendEvent>) -> Unit,
        onAbort: (List<SendEvent>) -> Unit,
        onError: ((Throwable, List<SendEvent>) -> Unit),
        events: List<SendEvent>
    ) {
        if (response.isSuccessful) {
            try {
                gson.fromJson(
                    response.contentString,
                    GetPaymentOrderReceiptResponse::class.java
                ).also {
                    // A null parse result or a null status throws NullPointerException, which is
                    // caught below.
                    when (it.status) {
                        TransactionStatusEnum.CREATED, TransactionStatusEnum.RESERVED -> {
                            // onChange fires only on a transition. The first poll sends CREATED,
                            // so a CREATED reply polls again silently. A RESERVED reply fires
                            // onChange, and the next poll sends RESERVED.
                            if (it.status != currentStatus) {
                                onChange.invoke(it, events)
                            }
                            requestPolling(
                                status = it.status,
                                authorization = authorization,
                                onChange = onChange,
                                onComplete = onComplete,
                                onAbort = onAbort,
                                onError = onError,
                                events = events
                            )
                        }

                        // REFUNDED shares the PAID and REFUSED branch and finishes through
                        // onComplete.
                        TransactionStatusEnum.REFUNDED,

                        TransactionStatusEnum.PAID, TransactionStatusEnum.REFUSED -> {
                            // Every terminal branch cancels the timeout task first, so the task
                            // cannot abort after the run has finished.
                            timer.cancel()
                            onComplete.invoke(it, events)
                        }

                        TransactionStatusEnum.FAILED -> {
                            timer.cancel()
                            // FailedException carries the card payment message, or null when the
                            // reply has no cardPayment.
                            onError.invoke(FailedException(it.cardPayment?.message), events)
                        }

                        TransactionStatusEnum.EXPIRED -> {
                            timer.cancel()
                            onError.invoke(ExpiredException(it.expiresAt), events)
                        }

                        else -> throw IllegalArgumentException("Invalid value for this state!")
                    }
                }
            } catch (ex: NullPointerException) {
                // A null parse result or field, and the throw from the else branch for an
                // unexpected status, both end the run with an IllegalArgumentException that
                // includes the raw response body.
                timer.cancel()
                onError.invoke(
                    IllegalArgumentException("Message was invalid! ${response.contentString}"),
                    events
                )
            } catch (ex: IllegalArgumentException) {
                timer.cancel()
                onError.invoke(
                    IllegalArgumentException("Message was invalid! ${response.contentString}"),
                    events
                )
            } catch (ex: JsonSyntaxException) {
                // Malformed JSON is passed to onError as the original JsonSyntaxException.
                timer.cancel()
                onError.invoke(ex, events)
            }
        } else {
            // Unlike a transport error, a non-successful HTTP status is not retried. It ends the
            // run with HttpStatusCodeException carrying the status.
            timer.cancel()
            onError.invoke(HttpStatusCodeException(response.status), events)
        }
    }
}
