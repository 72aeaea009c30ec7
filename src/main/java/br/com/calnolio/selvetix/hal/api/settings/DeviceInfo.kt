package br.com.calnolio.selvetix.hal.api.settings

/**
 * What the device says about itself, as built by [DeviceInfoBuilder].
 */
data class DeviceInfo(
    val serialNumber: String,
    val isSelveTix: Boolean,
    val osVendorName: String,
    val osBuildNumber: String,
    val modelName: String,
    val soSupportedExtension: String,
    val kernelVersion: String?,
    val cpuInfo: CpuInfo,
    val iccReaderPosition: ReaderPosition,
    val magReaderPosition: ReaderPosition,
    val nfcReaderPosition: ReaderPosition,
    val keyboardType: KeyboardType,
    val customResourceVersion: String
) {
    /**
     * Aliases that read the same fields as osVendorName and modelName.
     */
    val manufacturerName: String get() = osVendorName
    val manufacturerModel: String get() = modelName

    /**
     * The constructor does not apply these defaults; callers must pass them in.
     */
    companion object {
        val defaultIccReaderPosition = ReaderPosition.BOTTOM
        val defaultMagReaderPosition = ReaderPosition.SIDE
        val defaultNfcReaderPosition = ReaderPosition.SCREEN
        val defaultKeyboardType = KeyboardType.TOUCHSCREEN
    }
}

enum class ReaderPosition { BOTTOM, SIDE, SCREEN }

enum class KeyboardType { TOUCHSCREEN, PINPAD }

/** Time of day, as the self exam time is kept. */
data class TimeData(val hour: Int, val minute: Int = 0, val second: Int = 0)

/** What the custom button of the device starts. */
class CustomButtonAction

interface CpuInfo {
    /**
     * Null when the value cannot be read.
     */
    val temperature: Double?
}

/**
 * Reads the temperature of the named thermal zone from sysfs (millidegrees), null when absent.
 */
class CpuInfoFromExec(private val zoneType: String) : CpuInfo {
    /**
     * Takes the first thermal zone whose trimmed type equals zoneType and reads temp in
     * millidegrees, e.g. 45000 gives 45.0. Null when the folder is missing, no zone matches, or
     * the file cannot be parsed.
     */
    override val temperature: Double?
        get() = java.io.File("/sys/class/thermal").listFiles().orEmpty()
            .firstOrNull { runCatching { java.io.File(it, "type").readText().trim() == zoneType }.getOrDefault(false) }
            ?.let { runCatching { java.io.File(it, "temp").readText().trim().toDouble() / 1000 }.getOrNull() }
}
