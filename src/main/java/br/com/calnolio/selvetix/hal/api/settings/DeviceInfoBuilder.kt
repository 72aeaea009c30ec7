/*
 * Turns device facts from abstract and overridable properties into a DeviceInfo. build() reads
 * each property through tryOrDefault, so a getter that throws or yields null is logged and
 * replaced by a per-field fallback instead of aborting the build. Every build() call re-reads all
 * properties.
 */
package br.com.calnolio.selvetix.hal.api.settings

import org.slf4j.LoggerFactory

/**
 * A DeviceInfoBuilder is a builder for DeviceInfo but
 * which is safe to use in the different Android models,
 * this will return sensible values
 */
abstract class DeviceInfoBuilder {
    abstract val serialNumber: String
    abstract val isSelveTix: Boolean
    abstract val manufacturerName: String
    abstract val osBuildNumber: String
    abstract val modelName: String
    abstract val soSupportedExtension: String
    /**
     * The only nullable property; a null is logged as a warning and becomes KERNEL_UNKNOWN in
     * build().
     */
    abstract val kernelVersion: String?
    open val cpuInfo: CpuInfo get() = CpuInfoFromExec("pa_therm0")
    open val iccReaderPosition: ReaderPosition get() = DeviceInfo.defaultIccReaderPosition
    open val magReaderPosition: ReaderPosition get() = DeviceInfo.defaultMagReaderPosition
    open val nfcReaderPosition: ReaderPosition get() = DeviceInfo.defaultNfcReaderPosition
    open val keyboardType: KeyboardType get() = DeviceInfo.defaultKeyboardType
    open val customResourceVersion: String get() = "CUSTOM_RESOURCE_UNKNOWN"

    /**
     * Each field has its own guard: an overridden modelName that throws gives modelName =
     * DEFAULT_STRING while the other fields keep their values.
     */
    fun build() = DeviceInfo(
            serialNumber =
            tryOrDefault(DEFAULT_STRING) { serialNumber },
            isSelveTix = tryOrDefault(DEFAULT_IS_POS_ANDROID) { isSelveTix },
            osVendorName = tryOrDefault(DEFAULT_STRING) { manufacturerName },
            osBuildNumber = tryOrDefault(DEFAULT_STRING) { osBuildNumber },
            modelName = tryOrDefault(DEFAULT_STRING) { modelName },
            soSupportedExtension = tryOrDefault(".zip") { soSupportedExtension },
            kernelVersion = tryOrDefault("KERNEL_UNKNOWN") { kernelVersion },
            cpuInfo = tryOrDefault<CpuInfo>({ CpuInfoFromExec("pa_therm0") }, { cpuInfo }),
            iccReaderPosition = tryOrDefault(DeviceInfo.defaultIccReaderPosition) { iccReaderPosition },
            magReaderPosition = tryOrDefault(DeviceInfo.defaultMagReaderPosition) { magReaderPosition },
            nfcReaderPosition = tryOrDefault(DeviceInfo.defaultNfcReaderPosition) { nfcReaderPosition },
            keyboardType = tryOrDefault(DeviceInfo.defaultKeyboardType) { keyboardType },
            customResourceVersion = tryOrDefault("CUSTOM_RESOURCE_UNKNOWN") { customResourceVersion })

    /**
     * Wraps a ready value as a lambda so both overloads share one path.
     */
    private fun <T> tryOrDefault(default: T, object_to_return: Function0<T>): T = tryOrDefault({ default }, object_to_return)

    /**
     * Null is logged at warn with a fresh NullPointerException for its stack trace, and any
     * Throwable, Errors included, is logged at error; both return default().
     */
    private fun <T> tryOrDefault(default: Function0<T>, object_to_return: Function0<T>): T =
            try {
                object_to_return() ?: run {
                    logger.warn("DeviceInfoBuilder returned null",
                            NullPointerException())
                    default()
                }
            } catch (throwable: Throwable) {
                logger.error("Error getting a value from DeviceInfoBuilder", throwable)
                default()
            }
    companion object {
        private val logger = LoggerFactory.getLogger("DeviceInfoBuilder")
        /**
         * Fallback for serial number, vendor name, build number and model name.
         */
        internal const val DEFAULT_STRING = ""
        internal const val DEFAULT_IS_POS_ANDROID = false
    }
}
