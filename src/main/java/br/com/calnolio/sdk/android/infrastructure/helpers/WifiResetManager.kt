/*
 * Applies the same off-and-on cycle to Wi‑Fi, using WifiManager's enabled setter and its
 * wifiState. resetProcess runs the cycle only when Wi‑Fi reads ENABLED. In any other state,
 * including UNKNOWN after a failed read, it sets the done flag at once. The worker waits until the
 * state reads DISABLED or about five seconds pass, switches Wi‑Fi back on and then sets the flag.
 */
package br.com.calnolio.sdk.android.infrastructure.helpers

import android.content.Context
import android.net.wifi.WifiManager
import android.os.SystemClock
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import org.slf4j.LoggerFactory

class WifiResetManager(private val context: Context) {

    private var resetProcessExecuted = AtomicBoolean(false)

    private fun getWifiState(): Int {
        return try {
            val wifiManager =
                context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            wifiManager.wifiState
        } catch (ex: Throwable) {
            logger.debug("Error getting wifi state: ${ex.message}")
            WifiManager.WIFI_STATE_UNKNOWN
        }
    }

    /**
     * Errors from the setter are only logged, so callers cannot tell whether the toggle took
     * effect.
     */
    private fun setWifiEnabled(enabled: Boolean) {
        try {
            val wifiManager =
                context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            wifiManager.isWifiEnabled = enabled
        } catch (ex: Throwable) {
            logger.debug("Error setting wifi enabled: ${ex.message}")
        }
    }

    private fun waitWifiDisabling(){
        val initialTime = System.currentTimeMillis()
        var currentTimePassed = 0L
        // Only DISABLED ends the wait early: DISABLING, and UNKNOWN after a failed read, keep it
        // polling until the timeout.
        while (getWifiState() != WifiManager.WIFI_STATE_DISABLED && currentTimePassed < MAX_WAIT_DISABLING_TIME) {
            logger.debug("Interface: WIFI | Enable State: ${getWifiState()} ")
            currentTimePassed = System.currentTimeMillis() - initialTime
            SystemClock.sleep(THREAD_SLEEP_TIME)
        }
    }

    fun getResetProcessExecuted() : Boolean{
        return resetProcessExecuted.get()
    }

    fun resetProcess(){
        resetProcessExecuted.set(false)

        if (getWifiState() == WifiManager.WIFI_STATE_ENABLED){

            logger.debug("Initiating wifi network interface reset process")

            setWifiEnabled(false)

            Executors.newSingleThreadExecutor().execute{
                waitWifiDisabling()
                setWifiEnabled(true)
                // The flag is set after the re-enable attempt, whatever its outcome.
                resetProcessExecuted.set(true)
            }

        }else{
            resetProcessExecuted.set(true)
        }
    }

    companion object {
        private val logger = LoggerFactory.getLogger("WifiResetManager")
        private const val MAX_WAIT_DISABLING_TIME = 5000
        private const val THREAD_SLEEP_TIME = 200L
    }
}
