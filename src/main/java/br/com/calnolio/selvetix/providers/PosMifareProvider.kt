/*
 * Wraps a MIFARE card reader in the base provider's background task. doInBackground gets the
 * reader from the auto-selected device provider, starts card detection and then blocks on a
 * condition variable until a detection callback or cancelDetection opens it. The detected UUID
 * ends up in cardUUID, and the outcome goes into the inherited success flag and errorsList. The
 * card operations run synchronously on the reader obtained during detection, so they depend on
 * doInBackground having run first. Each checked operation turns a non-zero or null result into a
 * MifareException holding a mapped error; with no reader, that error is INTERNAL_ERROR.
 */
package br.com.calnolio.selvetix.providers

import android.content.Context
import android.os.ConditionVariable
import android.os.Environment

import br.com.calnolio.payment.domain.exception.MifareNotImplementedPalException
import br.com.calnolio.payment.domain.exception.PalException
import br.com.calnolio.selvetix.hal.api.mifare.Mifare
import br.com.calnolio.selvetix.hal.api.mifare.MifareCardCallback
import br.com.calnolio.selvetix.hal.api.mifare.MifareKeyType
import br.com.calnolio.selvetix.hal.api.provider.AutoProvider
import br.com.calnolio.selvetix.hal.api.provider.DeviceProvider

import org.slf4j.Logger
import org.slf4j.LoggerFactory

import stone.application.enums.ErrorsEnum
import stone.providers.BaseProvider

class PosMifareProvider(context: Context) : BaseProvider(context) {

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(PosMifareProvider::class.java.simpleName)
        private const val UUID_SIZE: Int = 10
    }

    /**
     * Set only in doInBackground, and stays null if obtaining the reader throws; after that,
     * powerOff does nothing and the checked operations fail with INTERNAL_ERROR.
     */
    private var mifare: Mifare? = null
    /**
     * Shared by both detection callbacks and cancelDetection, and releases the thread blocked in
     * doInBackground.
     */
    private val conditionVariable = ConditionVariable()
    private val deviceProvider: DeviceProvider = AutoProvider.getProvider()
    /**
     * App-specific external Documents folder, used to build the results file path; falls back to
     * an empty prefix when that storage is unavailable.
     */
    private val mockFilesPath: String =
        context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)?.path ?: ""
    /**
     * Configuration passed to getMifare: the Android context, and the JSON file location under
     * results_file_key.
     */
    val mifareProperties: Map<String, Any> = mapOf(
        "KEY_CONTEXT" to context,
        "results_file_key" to "$mockFilesPath/mifare-mock.json"
    )

    /**
     * Cloned from the callback's array, so later changes to that array don't reach it; stays empty
     * until a card is detected.
     */
    var cardUUID: ByteArray = byteArrayOf()
        private set

    override fun execute() {
        logger.trace("execute()")
        super.execute()
    }

    override fun doInBackground(vararg params: Any?): Any? {
        logger.trace("doInBackground()")

        // The base class decides whether to go on; a null answer counts as false and ends the task
        // with null.
        val continueExecution = super.doInBackground(*params) as Boolean? ?: false
        if (!continueExecution) return null

        // Failing to get the reader records NO_MIFARE_SUPPORT for an unimplemented reader, or
        // UNEXPECTED_STATUS_COMMAND for any other PAL failure, and ends the task before detection
        // starts.
        try {
            mifare = deviceProvider.getMifare(mifareProperties)
        } catch (e: MifareNotImplementedPalException) {
            logger.error(e.message, e)
            errorsList.add(ErrorsEnum.NO_MIFARE_SUPPORT)
            return null
        } catch (e: PalException) {
            logger.error(e.message, e)
            errorsList.add(ErrorsEnum.UNEXPECTED_STATUS_COMMAND)
            return null
        }

        mifare?.detectCards(object : MifareCardCallback {
            override fun onSuccess(uuid: ByteArray) {
                logger.debug("detectCards onSuccess(uuid = {})", uuid)
                cardUUID = uuid.clone()
                success = true
                conditionVariable.open()
            }

            override fun onError(errorCode: Int) {
                logger.debug("detectCards onError(errorCode = {})", errorCode)
                // Uses the same mapping as the card operations; for example, code -60 becomes
                // MIFARE_DETECT_TIMEOUT.
                errorsList.add(parsePalResultCodeToErrorsEnum(errorCode))
                success = false
                conditionVariable.open()
            }

        })

        // Waits until a detection callback or cancelDetection() releases it
        conditionVariable.block()

        logger.trace("doInBackground = {}, success = {}", true, success)
        // Returns true whenever the wait ends, including on error or cancel, so callers must check
        // success and errorsList for the real outcome.
        return true
    }

    fun cancelDetection() {
        logger.trace("cancelDetection()")

        // The abort is recorded and the waiting thread released even when no reader was obtained.
        mifare?.cancelDetection()
        errorsList.add(ErrorsEnum.MIFARE_ABORTED)
        conditionVariable.open()

        logger.trace("cancelDetection")
    }

    fun activateCard() {
        logger.trace("activateCard()")

        val result = mifare?.activateCard()
        // A null result means there is no reader, and it maps to INTERNAL_ERROR like any unknown
        // code.
        if (result == null || result != 0) {
            throw MifareException(parsePalResultCodeToErrorsEnum(result))
        }

        logger.trace("activateCard")
    }

    fun powerOff() {
        logger.trace("powerOff()")

        // Unlike the other operations, the result is ignored and nothing is thrown.
        mifare?.powerOff()

        logger.trace("powerOff")
    }

    fun authenticateSector(keyType: MifareKeyType, key: ByteArray, sector: Byte) {
        // The key is masked so it never reaches the log.
        logger.trace("authenticateSector(keyType = {}, key = ***, sector = {})", keyType, sector)

        val result = mifare?.authenticateSector(keyType, key, sector)
        if (result == null || result != 0) {
            throw MifareException(parsePalResultCodeToErrorsEnum(result))
        }

        logger.trace("authenticateSector")
    }

    fun readBlock(sector: Byte, block: Byte, data: ByteArray) {
        logger.trace("readBlock(sector = {}, block = {}, data = {})", sector, block, data)

        val result = mifare?.readBlock(sector, block, data)
        if (result == null || result != 0) {
            throw MifareException(parsePalResultCodeToErrorsEnum(result))
        }

        logger.trace("readBlock")
    }

    fun writeBlock(sector: Byte, block: Byte, data: ByteArray) {
        logger.trace("writeBlock(sector = {}, block = {}, data = {})", sector, block, data)

        val result = mifare?.writeBlock(sector, block, data)
        if (result == null || result != 0) {
            throw MifareException(parsePalResultCodeToErrorsEnum(result))
        }

        logger.trace("writeBlock")
    }

    fun backupBlock(sector: Byte, srcBlock: Byte, dstBlock: Byte) {
        logger.trace("backupBlock(sector = {}, srcBlock = {}, dstBlock = {})", sector, srcBlock, dstBlock)

        val result = mifare?.backupBlock(sector, srcBlock, dstBlock)
        if (result == null || result != 0) {
            throw MifareException(parsePalResultCodeToErrorsEnum(result))
        }

        logger.trace("backupBlock")
    }

    fun restoreBlock(sector: Byte, srcBlock: Byte, dstBlock: Byte) {
        logger.trace("restoreBlock(sector = {}, srcBlock = {}, dstBlock = {})", sector, srcBlock, dstBlock)

        val result = mifare?.restoreBlock(sector, srcBlock, dstBlock)
        if (result == null || result != 0) {
            throw MifareException(parsePalResultCodeToErrorsEnum(result))
        }

        logger.trace("restoreBlock")
    }

    fun incrementValue(sector: Byte, block: Byte, value: Byte) {
        logger.trace("incrementValue(sector = {}, block = {}, value = {})", sector, block, value)

        val result = mifare?.incrementValue(sector, block, value)
        if (result == null || result != 0) {
            throw MifareException(parsePalResultCodeToErrorsEnum(result))
        }

        logger.trace("incrementValue")
    }

    fun decrementValue(sector: Byte, block: Byte, value: Byte) {
        logger.trace("decrementValue(sector = {}, block = {}, value = {})", sector, block, value)

        val result = mifare?.decrementValue(sector, block, value)
        if (result == null || result != 0) {
            throw MifareException(parsePalResultCodeToErrorsEnum(result))
        }

        logger.trace("decrementValue")
    }

    /**
     * Codes -60 to -67 map to specific MIFARE errors, and null or any other code gives
     * INTERNAL_ERROR; for example, -63 gives MIFARE_NOT_AUTHENTICATED.
     */
    private fun parsePalResultCodeToErrorsEnum(palResultCode: Int?): ErrorsEnum {
        logger.trace("parsePalResultCodeToErrorsEnum(palResultCode = {})", palResultCode)

        val ee = when (palResultCode) {
            -60 -> ErrorsEnum.MIFARE_DETECT_TIMEOUT
            -61 -> ErrorsEnum.MIFARE_WRONG_CARD_TYPE
            -62 -> ErrorsEnum.MIFARE_INVALID_KEY
            -63 -> ErrorsEnum.MIFARE_NOT_AUTHENTICATED
            -64 -> ErrorsEnum.MIFARE_INVALID_SECTOR_NUMBER
            -65 -> ErrorsEnum.MIFARE_INVALID_BLOCK_NUMBER
            -66 -> ErrorsEnum.MIFARE_INVALID_BLOCK_FORMAT
            -67 -> ErrorsEnum.MIFARE_MULTI_CARD_DETECTED
            else -> ErrorsEnum.INTERNAL_ERROR
        }

        logger.trace("parsePalResultCodeToErrorsEnum = {}", ee)
        return ee
    }

    /**
     * Being an inner class, each instance keeps a reference to the provider that threw it.
     */
    inner class MifareException(val errorEnum: ErrorsEnum) : Exception()
}
