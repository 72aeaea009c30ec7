package stone.providers.commands.gdu

import stone.providers.commands.CommandResponseAbstract

/** Answer of GDU (DUKPT key of an acquirer index): the 20-character KSN, null when the index has no key. */
class GduResponseCommand(response: String) : CommandResponseAbstract(response) {
    var ksn: String? = null
        private set

    init {
        // 23 characters are the 3-digit length plus the 20-character KSN. A shorter or failed
        // answer leaves ksn null.
        if (sucessInRequest() && left() >= 23) {
            commandLength = readInt(3)
            ksn = readString(20)
        }
    }
}
