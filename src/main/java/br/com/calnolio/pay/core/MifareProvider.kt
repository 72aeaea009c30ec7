/*
 * Forwards each MIFARE card operation, from card detection and activation through sector
 * authentication, block reads and writes, value increments and decrements and block backup or
 * restore to power-off, unchanged to the injected Mifare instance. Each Int result is passed back
 * untouched, and the class keeps no state beyond that instance.
 */
package br.com.calnolio.pay.core

import br.com.calnolio.selvetix.hal.api.mifare.Mifare
import br.com.calnolio.selvetix.hal.api.mifare.MifareCardCallback
import br.com.calnolio.selvetix.hal.api.mifare.MifareKeyType

class MifareProvider(private val provision: Mifare) {

    fun detectCards(mifareCallback: MifareCardCallback) {
        provision.detectCards(mifareCallback)
    }

    fun cancelDetection() {
        provision.cancelDetection()
    }

    fun activateCard() : Int {
        return provision.activateCard()
    }

    fun authenticateSector(keyType: MifareKeyType, key: ByteArray, sector: Byte) : Int {
        return provision.authenticateSector(keyType, key, sector)
    }

    /**
     * The caller's data buffer is handed through as is, with no size or content check here.
     */
    fun readBlock(sector: Byte, block: Byte, data: ByteArray) : Int {
        return provision.readBlock(sector, block, data)
    }

    fun writeBlock(sector: Byte, block: Byte, data: ByteArray) : Int {
        return provision.writeBlock(sector, block, data)
    }

    /**
     * When value is omitted, the block is changed by 1, as it is in decrementValue.
     */
    fun incrementValue(sector: Byte, block: Byte, value: Byte = 1): Int {
        return provision.incrementValue(sector, block, value)
    }

    fun decrementValue(sector: Byte, block: Byte, value: Byte = 1): Int {
        return provision.decrementValue(sector, block, value)
    }

    fun backupBlock(sector: Byte, srcBlock: Byte, dstBlock: Byte) : Int {
        return provision.backupBlock(sector, srcBlock, dstBlock)
    }

    fun restoreBlock(sector: Byte, srcBlock: Byte, dstBlock: Byte) : Int {
        return provision.restoreBlock(sector, srcBlock, dstBlock)
    }

    fun powerOff() {
        provision.powerOff()
    }
}
