// Stand-in for the payment terminal (the device the HAL drives): pinpad, printer, Mifare reader,
// settings, network, installer and battery, found by AutoProvider on this machine.
package br.com.calnolio.selvetix.hal.terminal

import br.com.calnolio.selvetix.hal.api.bc.Pinpad
import br.com.calnolio.selvetix.hal.api.bc.PinpadCallbacks
import br.com.calnolio.selvetix.hal.api.bc.PinpadResult
import br.com.calnolio.selvetix.hal.api.bc.PinpadResultCallback
import br.com.calnolio.selvetix.hal.api.installer.Installer
import br.com.calnolio.selvetix.hal.api.mifare.Mifare
import br.com.calnolio.selvetix.hal.api.mifare.MifareCardCallback
import br.com.calnolio.selvetix.hal.api.mifare.MifareKeyType
import br.com.calnolio.selvetix.hal.api.network.ApnInfo
import br.com.calnolio.selvetix.hal.api.network.Network
import br.com.calnolio.selvetix.hal.api.printer.PrintCallback
import br.com.calnolio.selvetix.hal.api.printer.Printer
import br.com.calnolio.selvetix.hal.api.printer.PrinterBuffer
import br.com.calnolio.selvetix.hal.api.provider.DeviceProvider
import br.com.calnolio.selvetix.hal.api.settings.BatteryInfo
import br.com.calnolio.selvetix.hal.api.settings.DeviceInfoBuilder
import br.com.calnolio.selvetix.hal.api.settings.Settings
import br.com.calnolio.selvetix.hal.api.settings.TimeData
import java.util.concurrent.Executors

class TerminalDeviceProvider : DeviceProvider() {
    override fun getSettings(properties: Map<String, Any>): Settings = TerminalSettings(properties)
    override fun getPrinter(properties: Map<String, Any>): Printer = TerminalPrinter(properties)
    override fun getBattery(properties: Map<String, Any>): BatteryInfo = object : BatteryInfo(properties) {
        // Always reports a full battery, whatever the machine's state.
        override fun getBatteryLevel() = 100
    }
    override fun getMifare(properties: Map<String, Any>): Mifare = TerminalMifare(properties)
    override fun getInstaller(properties: Map<String, Any>): Installer = object : Installer(properties) {
        // Reports success for any existing file without installing anything; uninstall always
        // reports 0.
        override fun install(path: String) = if (java.io.File(path).isFile) 0 else -1
        override fun uninstallApk(packageName: String) = 0
    }
    override fun getPinpad(properties: Map<String, Any>, runtimeProperties: MutableMap<String, Any>, callbacks: PinpadCallbacks): Pinpad =
        TerminalPinpad(properties, runtimeProperties, callbacks)
    override fun getNetwork(properties: Map<String, Any>): Network = object : Network(properties) {
        // APN setup only checks that the name is not blank, and mobile data switching always
        // reports true; neither changes any network.
        override fun configureApn(apnInfo: ApnInfo) = apnInfo.apn.isNotBlank()
        override fun enableMobileNetwork(isEnabled: Boolean) = true
    }
}

/** The built-in pinpad: each command runs on the reader's own thread. */
class TerminalPinpad(
    properties: Map<String, Any>, runtimeProperties: MutableMap<String, Any>, callbacks: PinpadCallbacks
) : Pinpad(properties, runtimeProperties, callbacks) {
    private val engine = PinpadEngine().apply {
        onEvent = { id, param -> if (id < 0) callbacks.onKeyEvent(param.toInt()) else callbacks.onEvent(id, param) }
    }
    private val reader = Executors.newSingleThreadExecutor()

    private fun sync(cmd: String, vararg params: String) = engine.handle(cmd, params.toList()).let { PinpadResult(cmd, it.first, it.second) }
    private fun async(cmd: String, result: PinpadResultCallback, vararg params: String): Int {
        reader.execute { result.onPinpadResult(sync(cmd, *params)) }
        return 0
    }

    override fun abort() {
        engine.abort()
        callbacks.onAbort()
    }
    /**
     * Open, close, display, parameter change and resumeGetCard do nothing and report 0.
     */
    override fun open() = 0
    override fun open(input: String) = 0
    override fun close() = 0
    override fun close(input: String) = 0
    override fun tableLoadInit(input: String) = sync("TLI", input).resultCode
    override fun tableLoadRec(input: String) = sync("TLR", input).resultCode
    override fun tableLoadEnd() = sync("TLE").resultCode
    override fun display(input: String) = 0
    override fun displayEx(input: String) = 0
    override fun changeParameter(input: String) = 0
    override fun resumeGetCard() = 0
    override fun getDUKPT(input: String) = sync("GDU", input)
    override fun getInfo(input: String) = sync("GIN", input)
    /**
     * The engine does not handle DWK, ENB, CHP or GKY, so these calls always get result code 10.
     */
    override fun defineWKPAN(input: String) = sync("DWK", input)
    override fun encryptBuffer(input: String) = sync("ENB", input)
    override fun getTimeStamp(input: String) = sync("GTS", input)
    override fun finishChip(input: String) = sync("FNC", input)
    override fun finishChip(input: String, tags: String) = sync("FNC", input, tags)
    override fun checkEvent(input: String, result: PinpadResultCallback) = async("CKE", result, input)
    override fun chipDirect(input: String, result: PinpadResultCallback) = async("CHP", result, input)
    override fun genericCmd(input: String, result: PinpadResultCallback) = async("GEN", result, input)
    override fun getCard(input: String, result: PinpadResultCallback) = async("GCR", result, input)
    override fun getCard(input: String, tags: String, result: PinpadResultCallback) = async("GCR", result, input, tags)
    override fun getKey(result: PinpadResultCallback) = async("GKY", result)
    override fun getPIN(input: String, result: PinpadResultCallback) = async("GPN", result, input)
    override fun goOnChip(input: String, result: PinpadResultCallback) = async("GOC", result, input)
    override fun goOnChip(input: String, tags: String, tagsOpt: String, result: PinpadResultCallback) =
        async("GOC", result, input, tags, tagsOpt)
    override fun removeCard(input: String, result: PinpadResultCallback) = async("RMC", result, input)
}

/** A printer that keeps everything it printed. */
class TerminalPrinter(properties: Map<String, Any>) : Printer(properties) {
    override fun print(printerBuffer: PrinterBuffer, printCallback: PrintCallback) {
        if (printerBuffer.buffer.isEmpty()) return printCallback.onError(-1)
        // Nothing reaches paper: entries only go into the companion's printed list, which all
        // printers share and which keeps growing while the process runs.
        printed.addAll(printerBuffer.buffer)
        printCallback.onSuccess()
    }
    override fun getStepsForMillimeter() = 8
    override fun getStepsToCut() = 96
    override fun hasPrinterSupport() = true

    companion object {
        val printed = mutableListOf<Any>()
    }
}

/** Serial number from "selvetix.terminal.serial", model from "selvetix.terminal.model". */
class TerminalSettings(properties: Map<String, Any>) : Settings(properties) {
    private var selfExam = TimeData(3)
    override fun getDeviceInfoBuilder() = object : DeviceInfoBuilder() {
        override val serialNumber: String = System.getProperty("selvetix.terminal.serial", "0000000001")
        override val isSelveTix = true
        override val manufacturerName = "StandIn"
        override val osBuildNumber = "1"
        override val modelName: String = System.getProperty("selvetix.terminal.model", "T1")
        override val soSupportedExtension = ".zip"
        override val kernelVersion: String? = null
    }
    /**
     * Switching the status bar has no effect and always reports true.
     */
    override fun enableStatusBar(isEnabled: Boolean) = true
    override fun setSelfExamTime(hour: Int, minute: Int, second: Int) {
        selfExam = TimeData(hour, minute, second)
    }
    override fun getSelfExamTime() = selfExam
}

/**
 * A Mifare Classic 1K card held in memory ("selvetix.terminal.mifare" = absent takes it away):
 * 16 sectors of 4 blocks, key A and key B all FF until a trailer is written; value blocks keep
 * their value in the first 4 bytes, little-endian.
 */
class TerminalMifare(properties: Map<String, Any>) : Mifare(properties) {
    private var authenticated = -1

    override fun detectCards(mifareCallback: MifareCardCallback) =
        if (System.getProperty("selvetix.terminal.mifare") == "absent") mifareCallback.onError(DETECT_TIMEOUT) else mifareCallback.onSuccess(uid)
    override fun activateCard() = SUCCESS_FLAG
    override fun cancelDetection() {}
    override fun authenticateSector(keyType: MifareKeyType, key: ByteArray, sector: Byte): Int {
        val trailer = blocks[sector * 4 + 3]
        val stored = if (keyType == MifareKeyType.TYPE_A) trailer.copyOfRange(0, 6) else trailer.copyOfRange(10, 16)
        authenticated = if (stored.contentEquals(key)) sector.toInt() else -1
        return if (authenticated >= 0) SUCCESS_FLAG else INVALID_KEY
    }
    private fun access(sector: Byte, block: Byte, action: (ByteArray) -> Unit): Int {
        if (block !in 0..3) return INVALID_BLOCK_NUMBER
        if (authenticated != sector.toInt()) return NOT_AUTHENTICATED
        action(blocks[sector * 4 + block])
        return SUCCESS_FLAG
    }
    /**
     * Access bits in the trailer are never checked and a trailer read returns key A as stored,
     * whereas a real MIFARE Classic card applies its access conditions and reads key A back as
     * zeros.
     */
    override fun readBlock(sector: Byte, block: Byte, data: ByteArray) = access(sector, block) { it.copyInto(data) }
    override fun writeBlock(sector: Byte, block: Byte, data: ByteArray) = access(sector, block) { data.copyInto(it, 0, 0, 16) }
    private fun addValue(sector: Byte, block: Byte, delta: Int) = access(sector, block) {
        val value = (it[0].toInt() and 0xFF) or ((it[1].toInt() and 0xFF) shl 8) or
            ((it[2].toInt() and 0xFF) shl 16) or (it[3].toInt() shl 24)
        val next = value + delta
        for (i in 0..3) it[i] = (next shr (8 * i)).toByte()
    }
    override fun incrementValue(sector: Byte, block: Byte, value: Byte) = addValue(sector, block, value.toInt())
    override fun decrementValue(sector: Byte, block: Byte, value: Byte) = addValue(sector, block, -value)
    override fun restoreBlock(sector: Byte, srcBlock: Byte, dstBlock: Byte) = backupBlock(sector, srcBlock, dstBlock)
    override fun backupBlock(sector: Byte, srcBlock: Byte, dstBlock: Byte) =
        access(sector, srcBlock) { src -> access(sector, dstBlock) { src.copyInto(it) } }
    override fun powerOff() {
        authenticated = -1
    }

    companion object {
        // The reader's codes, as the Mifare provider reads them
        const val DETECT_TIMEOUT = -60
        const val INVALID_KEY = -62
        const val NOT_AUTHENTICATED = -63
        const val INVALID_BLOCK_NUMBER = -65
        val uid = byteArrayOf(0x04, 0x1A, 0x2B, 0x3C)
        private val blocks = Array(64) { i -> if (i % 4 == 3) ByteArray(16) { 0xFF.toByte() } else ByteArray(16) }
    }
}
