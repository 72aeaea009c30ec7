/*
 * Switches mobile data off and back on, and exposes a flag that tells callers when the cycle has
 * finished. resetProcess clears the flag and skips the cycle, setting the flag at once, when no
 * SIM is present or data is still connecting. Otherwise it turns data off on the calling thread
 * and hands the wait and the re-enable step to a new single-thread executor. The worker polls
 * until data reads as disabled or about five seconds pass, turns data on and sets the flag, so
 * callers poll getResetProcessExecuted after resetProcess.
 */
package br.com.calnolio.sdk.android.infrastructure.helpers

import android.content.Context
import android.os.SystemClock
import android.telephony.TelephonyManager
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import org.slf4j.LoggerFactory

class MobileResetManager(private val context: Context) {

    /**
     * Atomic because the worker thread writes it while callers read it from other threads.
     */
    private var resetProcessExecuted = AtomicBoolean(false)

    /**
     * The fallback SIM_STATE_UNKNOWN is not ABSENT, so a failed read lets the reset go ahead.
     */
    private fun getMobileSimState(): Int {
        return try {
            val teleService =
                (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)

            teleService.simState
        } catch (ex: Throwable) {
            logger.debug("Error getting sim state: $ex")
            TelephonyManager.SIM_STATE_UNKNOWN
        }
    }

    /**
     * The fallback DATA_DISCONNECTED is not DATA_CONNECTING, so a failed read does not block the
     * reset.
     */
    private fun getMobileDataState(): Int {
        return try {
            val teleService =
                (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)

            teleService.dataState

        } catch (ex: Throwable) {
            logger.debug("Error getting mobile data state: $ex")
            TelephonyManager.DATA_DISCONNECTED
        }
    }

    /**
     * Any failure, such as a missing method or a non-Boolean result, yields false, which ends
     * waitMobileDisabling at once.
     */
    private fun getMobileDataEnabled(): Boolean {
        return try {
            val teleService =
                (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)


            val m =
                teleService.javaClass.getDeclaredMethod("getDataEnabled")
            (m.invoke(teleService) as Boolean)

        } catch (ex: Exception) {
            logger.debug("Error getting mobile data state ", ex)

            false
        }
    }

    private fun setMobileDataEnabled(enabled: Boolean) {
        try {
            val teleService =
                (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)

            // Boolean.TYPE is the primitive boolean class, so the lookup matches a method taking a
            // primitive parameter; failures are only logged.
            val m = teleService.javaClass.getDeclaredMethod(
                "setDataEnabled",
                java.lang.Boolean.TYPE
            )

            m.invoke(teleService, enabled)
        } catch (ex: java.lang.Exception) {
            logger.debug("Error setting mobile data state", ex)
        }
    }

    private fun waitMobileDisabling() {
        val startTime = System.currentTimeMillis()
        var elapsedTime = 0L

        // Elapsed time is measured before each 200 ms sleep, so the loop can overrun: a check at
        // 4900 ms passes, sleeps to about 5100, and exits at the next check.
        while (getMobileDataEnabled() && elapsedTime < MAX_WAIT_DISABLING_TIME) {
            logger.debug("Interface: Mobile | Data State: ${getMobileDataState()} | Enable State ${getMobileDataEnabled()}")
            elapsedTime = System.currentTimeMillis() - startTime
            SystemClock.sleep(THREAD_SLEEP_TIME)
        }
    }

    fun getResetProcessExecuted() : Boolean{
        return resetProcessExecuted.get()
    }

    fun resetProcess() {
        resetProcessExecuted.set(false)

        val mobileSimState = getMobileSimState()

        // Without a SIM there is nothing to cycle, and a link still connecting is left alone; both
        // count as done.
        if (mobileSimState == TelephonyManager.SIM_STATE_ABSENT || getMobileDataState() == TelephonyManager.DATA_CONNECTING){
            resetProcessExecuted.set(true)
            return
        }

        logger.debug("Initiating mobile network interface reset process")

        // Disabling happens before the method returns; only the wait and the re-enable run in the
        // background.
        setMobileDataEnabled(false)

        Executors.newSingleThreadExecutor().execute {
            waitMobileDisabling()
            setMobileDataEnabled(true)
            // Set after the re-enable attempt whether or not it succeeded, so the flag means
            // finished, not succeeded.
            resetProcessExecuted.set(true)
        }
    }

    companion object {
        private val logger = LoggerFactory.getLogger("MobileResetManager")
        private const val THREAD_SLEEP_TIME = 200L
        private const val MAX_WAIT_DISABLING_TIME = 5000
    }
}
