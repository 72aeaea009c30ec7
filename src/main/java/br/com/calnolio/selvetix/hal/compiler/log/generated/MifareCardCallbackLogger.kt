/*
 * Traces card-detection events: each callback method logs its argument, forwards it to the wrapped
 * callback, and then logs Unit to mark that the wrapped handler has returned. MifareLogger inserts
 * it around caller-supplied callbacks.
 */
package br.com.calnolio.selvetix.hal.compiler.log.generated

import br.com.calnolio.selvetix.hal.api.mifare.MifareCardCallback
import org.slf4j.Logger
import org.slf4j.LoggerFactory

public class MifareCardCallbackLogger(
  public val original: MifareCardCallback,
) : MifareCardCallback {
  private val logger: Logger = LoggerFactory.getLogger("MifareCardCallbackLogger")

  @Throws(CloneNotSupportedException::class)
  override fun onSuccess(uuid: ByteArray) {
    logger.trace("{}({})", "onSuccess", mapOf("uuid" to uuid))
    original.onSuccess(uuid)
    logger.trace("{} = {}", "onSuccess", Unit)
  }

  override fun onError(errorCode: Int) {
    logger.trace("{}({})", "onError", mapOf("errorCode" to errorCode))
    original.onError(errorCode)
    logger.trace("{} = {}", "onError", Unit)
  }
}
