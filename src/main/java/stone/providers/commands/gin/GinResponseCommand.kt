package stone.providers.commands.gin

import stone.providers.commands.CommandResponseAbstract

/**
 * Answer of GIN (pinpad information): manufacturer 20, model 19, contactless flag 1 ("C" when
 * supported), OS version 20, specification version 4, application version 16, serial number 20.
 */
class GinResponseCommand(response: String) : CommandResponseAbstract(response) {
    var name: String = ""
        private set
    var model: String = ""
        private set
    var isCtlsSupported: Boolean = false
        private set
    var specver: String = ""
        private set
    var manver: String = ""
        private set
    var serialNumber: String = ""
        private set

    init {
        if (sucessInRequest()) {
            // Fields are read in order: 3 + 20 + 19 + 1 + 20 + 4 + 16 + 20 = 103 characters after
            // the status.
            commandLength = readInt(3)
            name = readString(20).trim()
            model = readString(19).trim()
            // Only an exact "C" marks contactless support; this field is not trimmed.
            isCtlsSupported = readString(1) == "C"
            // The 20-character OS version is read only to move past it.
            readString(20)
            specver = readString(4).trim()
            manver = readString(16).trim()
            serialNumber = readString(20).trim()
        }
    }
}
