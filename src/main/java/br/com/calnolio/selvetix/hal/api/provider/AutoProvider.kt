package br.com.calnolio.selvetix.hal.api.provider

/**
 * Picks the DeviceProvider of the terminal the code runs on: the class named by the system
 * property "selvetix.hal.provider", else the first known provider class found on the class path.
 */
object AutoProvider {
    private val knownProviders = listOf(
        "br.com.calnolio.selvetix.hal.terminal.TerminalDeviceProvider",
        "br.com.calnolio.selvetix.hal.serial.provider.SerialDeviceProvider"
    )

    @JvmStatic
    fun getProvider(): DeviceProvider {
        // An explicit property comes first and so overrides the list. listOfNotNull drops it when
        // unset.
        val names = listOfNotNull(System.getProperty("selvetix.hal.provider")) + knownProviders
        // Names whose class cannot be loaded are skipped. The first loadable one wins, even if it
        // later fails to build.
        val type = names.firstNotNullOfOrNull { runCatching { Class.forName(it) }.getOrNull() }
            ?: throw IllegalStateException("No device provider")
        // Needs a public no-argument constructor; a failing one throws here.
        return type.getDeclaredConstructor().newInstance() as DeviceProvider
    }
}
