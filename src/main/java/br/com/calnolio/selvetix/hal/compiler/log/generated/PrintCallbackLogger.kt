/*
 * Wraps a PrintCallback, logging each call at trace level with its arguments and then forwarding
 * it unchanged to the wrapped callback.
 */
package br.com.calnolio.selvetix.hal.compiler.log.generated

import br.com.calnolio.selvetix.hal.api.printer.PrintCallback
import org.slf4j.Logger
import org.slf4j.LoggerFactory

public class PrintCallbackLogger(
  public val original: PrintCallback,
) : PrintCallback {
  private val logger: Logger = LoggerFactory.getLogger("PrintCallbackLogger")

  override fun onSuccess() {
    // The method name goes in as the first placeholder's argument, so every log line starts with
    // the callback name.
    logger.trace("{}()", "onSuccess")
    original.onSuccess()
  }

  override fun onError(errorCode: Int) {
    logger.trace("{}(errorCode = {})", "onError", errorCode)
    original.onError(errorCode)
  }
}
