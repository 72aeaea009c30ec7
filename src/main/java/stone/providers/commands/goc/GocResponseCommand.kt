package stone.providers.commands.goc

import stone.providers.GenericCommandResponseReader
import stone.providers.commands.CommandResponseAbstract
import stone.utils.LogUtils
import stone.utils.extensions.decrypt
import stone.utils.extensions.encrypt

/**
 * Parses a fixed-width response. The raw text is kept only in encrypted form and is decrypted just
 * long enough to be parsed.
 */
class GocResponseCommand(response: String) : CommandResponseAbstract(
    GenericCommandResponseReader.id(response), GenericCommandResponseReader.status(response),
    response.encrypt()
) {
    var decision = 0
        private set
    var isSignature = false
        private set
    var isPinOffline = false
        private set
    var errorsPinOffline = 0
        private set
    var isPinBlocked = false
        private set
    var isPinOnline = false
        private set
    var pinBlk: String? = null
        private set
    var keySerialNumber: String? = null
        private set
    var emvDataLength = 0
        private set
    var emvData: String? = null
        private set
    var acquirerLength = 0
        private set

    init {
        try {
            // Each read consumes characters in sequence, so the order of these reads must match
            // the response layout exactly. Swapping two reads shifts every later field.
            val r = GenericCommandResponseReader(this.response.decrypt())
            this.commandLength = r.readInt(3)
            decision = r.readInt(1)
            isSignature = r.readBoolean()
            isPinOffline = r.readBoolean()
            errorsPinOffline = r.readInt(1)
            isPinBlocked = r.readBoolean()
            isPinOnline = r.readBoolean()
            // The PIN block and key serial number are stored encrypted right after reading, so
            // plaintext never lands in a property.
            pinBlk = r.readString(16).encrypt()
            keySerialNumber = r.readString(20).encrypt()
            emvDataLength = r.readInt(3)
            if (emvDataLength > 0) {
                // The read width is twice the declared length, e.g. emvDataLength 10 reads 20
                // characters.
                emvData = r.readString(emvDataLength * 2).encrypt()
            } else {
                // On a successful parse, a zero length still leaves emvData non-null, holding an
                // encrypted empty string.
                emvData = "".encrypt()
            }
            acquirerLength = r.readInt(3)
        } catch (e: Exception) {
            // A parse failure is logged and the decision is set to denied. Other fields read before
            // the failure keep their values and the rest stay at their defaults, so callers cannot
            // tell a partial parse from a real zero or false.
            LogUtils.logeInternal("Erro", "Error in GocResponse constructor", e)
            decision = Decision.DENIED_TRANSACTION.value
        }
    }

    override fun toString(): String {
        return "GocResponseCommand{" +
                "decision=" + decision +
                ", signature=" + isSignature +
                ", pinOffline=" + isPinOffline +
                ", errorsPinOffline=" + errorsPinOffline +
                ", pinBlocked=" + isPinBlocked +
                ", pinOnline=" + isPinOnline +
                ", pinBlk='" + pinBlk + '\'' +
                ", keySerialNumber='" + keySerialNumber + '\'' +
                ", emvDataLength=" + emvDataLength +
                ", emvData='" + emvData + '\'' +
                ", acquirerLength=" + acquirerLength +
                '}'
    }

    /**
     * The decision property stays a raw Int. This enum's values mirror it; parsing applies only
     * DENIED_TRANSACTION, when the response cannot be read.
     */
    enum class Decision(val value: Int) {
        OFFLINE_APPROVED_TRANSACTION(0),
        DENIED_TRANSACTION(1),
        TRANSACTION_REQUIRES_ONLINE_AUTHORIZATION(2);
    }
}
