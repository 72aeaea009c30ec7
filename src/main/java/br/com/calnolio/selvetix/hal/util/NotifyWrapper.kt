/*
 * Base class for HAL components that announce an action through an Android broadcast before
 * running it. The context is read from properties once, at construction. notify builds an Intent
 * whose action is the event string, attaches the optional Bundle as the "data" extra, sends it,
 * then runs the block and returns its value.
 */
package br.com.calnolio.selvetix.hal.util

import android.content.Context
import android.content.Intent
import android.os.Bundle
import org.slf4j.Logger
import org.slf4j.LoggerFactory

abstract class NotifyWrapper(protected val properties: Map<String, Any>) {

    /**
     * Throws at construction if KEY_CONTEXT is missing or is not a Context.
     */
    private val context: Context = properties["KEY_CONTEXT"] as Context

    /**
     * Broadcasts [event] with [data] and then runs [block], returning its result.
     */
    protected fun <T> notify(event: String, data: Bundle? = null, block: () -> T): T {
        logger.trace("notify(event ={}, data={}", event, data)

        // The broadcast is sent before block runs, so it goes out even if block then throws.
        Intent().run {
            action = event
            putExtra("data", data)

            logger.trace("send broadcast...")
            context.sendBroadcast(this)
        }

        // execute the block
        val ret = block()
        logger.trace("notify")

        return ret
    }

    companion object {
        private val logger: Logger = LoggerFactory.getLogger("NotifyWrapper")
    }

    object Actions {
        const val INSTALL_PKG = "br.com.calnolio.selvetix.hal.INSTALL_PKG"
        const val UNINSTALL_PKG = "br.com.calnolio.selvetix.hal.UNINSTALL_PKG"
        const val INSTALL_CERTIFICATION_PKG = "br.com.calnolio.selvetix.hal.INSTALL_CERTIFICATION_PKG"
        const val UNINSTALL_CERTIFICATION_PKG = "br.com.calnolio.selvetix.hal.UNINSTALL_CERTIFICATION_PKG"
    }
}
