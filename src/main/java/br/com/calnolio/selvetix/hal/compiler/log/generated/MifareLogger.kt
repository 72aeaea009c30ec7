/*
 * Traces a Mifare reader session. Each override logs the method name and arguments, delegates to
 * the wrapped reader, and logs the returned status code, or Unit for methods with no result.
 * detectCards also wraps the supplied callback in MifareCardCallbackLogger, so events the reader
 * reports later are traced as well. The log therefore interleaves the caller's calls with card
 * events in the order they happen.
 */
package br.com.calnolio.selvetix.hal.compiler.log.generated

import br.com.calnolio.selvetix.hal.api.mifare.Mifare
import br.com.calnolio.selvetix.hal.api.mifare.MifareCardCallback
import br.com.calnolio.selvetix.hal.api.mifare.MifareKeyType
import org.slf4j.Logger
import org.slf4j.LoggerFactory

public class MifareLogger(
  public val original: Mifare,
) : Mifare(original.properties) {
  private val logger: Logger = LoggerFactory.getLogger("MifareLogger")

  override fun detectCards(mifareCallback: MifareCardCallback) {
    logger.trace("{}({})", "detectCards",
        mapOf("mifareCallback" to mifareCallback))
    // The reader receives the wrapped callback, not the caller's. The exit trace only marks that
    // detectCards returned; card events are logged by the wrapper whenever the reader invokes it.
    original.detectCards(MifareCardCallbackLogger(mifareCallback))
    logger.trace("{} = {}", "detectCards", Unit)
  }

  override fun cancelDetection() {
    logger.trace("{}()", "cancelDetection")
    original.cancelDetection()
    logger.trace("{} = {}", "cancelDetection", Unit)
  }

  override fun activateCard(): Int {
    logger.trace("{}()", "activateCard")
    val r = original.activateCard()
    logger.trace("{} = {}", "activateCard", r)
    return r
  }

  override fun authenticateSector(keyType: MifareKeyType, key: ByteArray, sector: Byte): Int {
    logger.trace("{}({})", "authenticateSector",
        mapOf("keyType" to keyType, "key" to key, "sector" to sector))
    val r = original.authenticateSector(keyType, key, sector)
    logger.trace("{} = {}", "authenticateSector", r)
    return r
  }

  override fun readBlock(sector: Byte, block: Byte, data: ByteArray): Int {
    logger.trace("{}({})", "readBlock",
        mapOf("sector" to sector, "block" to block, "data" to data))
    // The same data array is handed on, so whatever the reader writes into it is visible to the
    // caller after return; the entry trace is taken before the call.
    val r = original.readBlock(sector, block, data)
    logger.trace("{} = {}", "readBlock", r)
    return r
  }

  override fun writeBlock(sector: Byte, block: Byte, data: ByteArray): Int {
    logger.trace("{}({})", "writeBlock",
        mapOf("sector" to sector, "block" to block, "data" to data))
    val r = original.writeBlock(sector, block, data)
    logger.trace("{} = {}", "writeBlock", r)
    return r
  }

  override fun incrementValue(sector: Byte, block: Byte, value: Byte): Int {
    // The arguments stay Byte, and the map shows them as signed numbers, so a value of 0xF0
    // appears as -16 in the trace.
    logger.trace("{}({})", "incrementValue",
        mapOf("sector" to sector, "block" to block, "value" to value))
    val r = original.incrementValue(sector, block, value)
    logger.trace("{} = {}", "incrementValue", r)
    return r
  }

  override fun decrementValue(sector: Byte, block: Byte, value: Byte): Int {
    logger.trace("{}({})", "decrementValue",
        mapOf("sector" to sector, "block" to block, "value" to value))
    val r = original.decrementValue(sector, block, value)
    logger.trace("{} = {}", "decrementValue", r)
    return r
  }

  override fun backupBlock(sector: Byte, srcBlock: Byte, dstBlock: Byte): Int {
    logger.trace("{}({})", "backupBlock",
        mapOf("sector" to sector, "srcBlock" to srcBlock, "dstBlock" to dstBlock))
    val r = original.backupBlock(sector, srcBlock, dstBlock)
    logger.trace("{} = {}", "backupBlock", r)
    return r
  }

  override fun restoreBlock(sector: Byte, srcBlock: Byte, dstBlock: Byte): Int {
    logger.trace("{}({})", "restoreBlock",
        mapOf("sector" to sector, "srcBlock" to srcBlock, "dstBlock" to dstBlock))
    val r = original.restoreBlock(sector, srcBlock, dstBlock)
    logger.trace("{} = {}", "restoreBlock", r)
    return r
  }

  override fun powerOff() {
    logger.trace("{}()", "powerOff")
    original.powerOff()
    // The exit trace renders Unit as "kotlin.Unit", marking that powerOff returned without
    // throwing.
    logger.trace("{} = {}", "powerOff", Unit)
  }
}
