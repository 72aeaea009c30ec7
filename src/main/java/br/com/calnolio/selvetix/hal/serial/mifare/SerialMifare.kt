/*
 * Fills the Mifare contract with fixed failures: each Int-returning operation gives -1 at once,
 * detection reports that code through the callback's onError, and cancelDetection and powerOff do
 * nothing. No call touches hardware or keeps state.
 */
package br.com.calnolio.selvetix.hal.serial.mifare

import br.com.calnolio.selvetix.hal.api.mifare.Mifare
import br.com.calnolio.selvetix.hal.api.mifare.MifareCardCallback
import br.com.calnolio.selvetix.hal.api.mifare.MifareKeyType

/**
 * A Bluetooth pinpad has no Mifare reader: every operation answers [NOT_SUPPORTED].
 */
class SerialMifare(properties: Map<String, Any>) : Mifare(properties) {
    /**
     * The error is reported synchronously, on the caller's thread, before detectCards returns.
     */
    override fun detectCards(mifareCallback: MifareCardCallback) = mifareCallback.onError(NOT_SUPPORTED)
    override fun activateCard() = NOT_SUPPORTED
    /**
     * Nothing to cancel, since detection never starts.
     */
    override fun cancelDetection() {}
    override fun authenticateSector(keyType: MifareKeyType, key: ByteArray, sector: Byte) = NOT_SUPPORTED
    override fun readBlock(sector: Byte, block: Byte, data: ByteArray) = NOT_SUPPORTED
    override fun writeBlock(sector: Byte, block: Byte, data: ByteArray) = NOT_SUPPORTED
    override fun incrementValue(sector: Byte, block: Byte, value: Byte) = NOT_SUPPORTED
    override fun decrementValue(sector: Byte, block: Byte, value: Byte) = NOT_SUPPORTED
    override fun restoreBlock(sector: Byte, srcBlock: Byte, dstBlock: Byte) = NOT_SUPPORTED
    override fun backupBlock(sector: Byte, srcBlock: Byte, dstBlock: Byte) = NOT_SUPPORTED
    override fun powerOff() {}

    companion object {
        /**
         * The one code every unsupported call returns, whether directly or through onError.
         */
        const val NOT_SUPPORTED = -1
    }
}
