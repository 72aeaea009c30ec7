/*
 * Parses a card-read response into card fields. The plain response supplies id and status, then is
 * stored encrypted in the base class, so the base init reads nothing. Init decrypts it, reads
 * fixed-width fields in order through a new GenericCommandResponseReader, and encrypts sensitive
 * values before storing them. Nested try blocks keep every field read before a failure. For
 * magnetic cards, values parsed from the tracks can replace the PAN, holder name, expiry, service
 * code and sequence number, and entryMode is derived from cardType.
 */
package stone.providers.commands.gcr

import br.com.calnolio.payment.domain.exception.PalException
import br.com.calnolio.payment.domain.utils.Utils

import stone.application.enums.EntryMode
import stone.providers.GenericCommandResponseReader
import stone.providers.commands.CommandResponseAbstract
import stone.utils.LogUtils
import stone.utils.extensions.decrypt
import stone.utils.extensions.encrypt

class GcrResponseCommand(response: String) : CommandResponseAbstract(
    GenericCommandResponseReader.id(response),
    GenericCommandResponseReader.status(response),
    response.encrypt()
) {

    val entryMode: EntryMode?
        get() = when (cardType) {
            CTLS_AS_TARGE -> EntryMode.CONTACTLESS_MAG
            MAGNETIC -> EntryMode.MAGNETIC_STRIPE
            ICC_EMV,
            CTLS_EMV -> EntryMode.CHIP_N_PIN
            else -> null
        }

    var cardType: Int = 0
        private set
    var statusChip: Int = 0
        private set
    var appType: Int = 0
        private set
    var acqidx: Int = 0
        private set
    var recidx: Int = 0
        private set
    var firstTrackSize: Int = 0
        private set
    var secondTrackSize: Int = 0
        private set
    var thirdTrackSize: Int = 0
        private set
    var panSize: Int = 0
        private set
    var panCard: String? = null
        private set
    @Suppress("SpellCheckingInspection")
    var panSequenceNumber: String? = null
        private set
    var applicationLabel: String? = null
        private set
    var serviceCode: String? = null
        private set
    var cardHolderName: String? = null
        private set
    var expirationDate: String? = null
        private set
    var ruf: String? = null
        private set
    var issuerCountryCode: Int = 0
        private set
    var credentialNetworkSize: Int = 0
        private set
    var applicationUsageControl: String? = null
        private set
    var networkApplicationIdentifierSize: Int = 0
        private set
    var applicationIdentifier: String? = null
        private set
    var applicationLabelCredential: String? = null
        private set
    var applicationPreferredName: String? = null
        private set
    var firstTrack: String? = null
        private set
    var secondTrack: String? = null
        private set
    var thirdTrack: String? = null
        private set

    init {
        // Tracks start empty, so a read that fails before reaching them still stores an encrypted
        // empty string; they stay plain until the end of init because track parsing needs the
        // plain text.
        var firstTrack: String? = ""
        var secondTrack: String? = ""
        var thirdTrack: String? = ""
        var infoFromTrack: Array<String?>? = null
        try {
            //decripto a mensagem recebida do pal
            val decryptedMessage = this.response.decrypt()
            val message = GenericCommandResponseReader(decryptedMessage)
            commandLength = message.readInt(3)
            cardType = message.readInt(2)
            statusChip = message.readInt(1)
            appType = message.readInt(2)
            acqidx = message.readInt(2)
            recidx = message.readInt(2)
            firstTrackSize = message.readInt(2)
            // Widths through the first track add up to 3+2+1+2+2+2+2+76 = 90 characters; tracks
            // are always read at the fixed widths 76, 37 and 104 whatever the size fields hold,
            // and those sizes are only stored.
            firstTrack = message.readString(76)
            // A failure from here on ends reading but keeps everything already set; each nesting
            // level logs the same message.
            try {
                secondTrackSize = message.readInt(2)
                secondTrack = message.readString(37)
                try {
                    thirdTrackSize = message.readInt(3)
                    thirdTrack = message.readString(104)
                    panSize = message.readInt(2)
                    panCard = message.readString(19).trim().encrypt()
                    // Sequencia do PAN: se vier 0 o campo está zerado e não deve ser processado.
                    val panSeqNumberProcessed = message.readInt(2).takeUnless { it == 0 }?.toString()
                    panSequenceNumber = panSeqNumberProcessed?.encrypt()
                    applicationLabel = message.readString(16)
                    serviceCode = message.readString(3)
                    cardHolderName = message.readString(26)  // nome

                    try {
                        // Parsing runs mid-read, between the holder name and ruf; a PalException
                        // only leaves the info null and does not stop the later reads.
                        infoFromTrack = Utils.parseAndValidateTracks(arrayOf(firstTrack, secondTrack, thirdTrack))
                    } catch (ex: PalException) {
                        LogUtils.logeInternal("GcrResponse", "populateByTracks", ex)
                        infoFromTrack = null
                    }

                    // Magnetic cards get their expiry later from populateByTracks, so here it is
                    // taken from track info index 2 only for other card types.
                    val expirationDateRaw = if (cardType != MAGNETIC && infoFromTrack != null) {
                        infoFromTrack[2] //expiration date
                    } else null
                    expirationDate = expirationDateRaw?.encrypt()
                    ruf = message.readString(29)
                    issuerCountryCode = message.readInt(3)
                    credentialNetworkSize = message.readInt(3)
                    // A value of 1 reads 66 more characters (2+32+16+16), 2 reads 10, and any
                    // other value reads nothing more.
                    if (credentialNetworkSize == 1) {
                        networkApplicationIdentifierSize = message.readInt(2)
                        applicationIdentifier = message.readString(32)
                        applicationLabelCredential = message.readString(16)
                        applicationPreferredName = message.readString(16)
                    } else if (credentialNetworkSize == 2) {
                        applicationUsageControl = message.readString(10)
                    }
                } catch (e: Exception) {
                    LogUtils.logeInternal("Erro", "Error in GcrResponse constructor", e)
                }
            } catch (e: Exception) {
                secondTrack = ""
                LogUtils.logeInternal("Erro", "Error in GcrResponse constructor", e)
            }
        } catch (e: Exception) {
            LogUtils.logeInternal("Erro", "Error in GcrResponse constructor", e)
        }
        // If decryption or the first reads fail before cardType is set, it stays 0 and this branch
        // also runs, leaving panCard null when no track info exists.
        if (cardType == MAGNETIC) {
            panCard = null
            populateByTracks(infoFromTrack)
        }
        this.firstTrack = firstTrack?.encrypt()
        this.secondTrack = secondTrack?.encrypt()
        this.thirdTrack = thirdTrack?.encrypt()
    }

    /**
     * Expects at least five entries, in the order PAN, holder name, expiry, service code and
     * sequence number. An entry replaces its field unless it is blank after trimming characters up
     * to a space, and a null entry sets the field to null. Only the service code is stored
     * unencrypted, as needPassword and isAnIccCard read it directly.
     */
    private fun populateByTracks(info: Array<String?>?) {
        if (info == null || info.isEmpty()) {
            return
        }
        if (info[0]?.trim { it <= ' ' } != "") {
            this.panCard = info[0]?.encrypt()
        }
        if (info[1]?.trim { it <= ' ' } != "") {
            this.cardHolderName = info[1]?.encrypt()      //Nome do portador
        }
        if (info[2]?.trim { it <= ' ' } != "") {
            this.expirationDate = info[2]?.encrypt()
        }
        if (info[3]?.trim { it <= ' ' } != "") {
            this.serviceCode = info[3]
        }
        if (info[4]?.trim { it <= ' ' } != "") {
            this.panSequenceNumber = info[4]?.encrypt()
        }


    }

    fun needPassword(): Boolean {
        // A missing service code is passed as "UNKNOWN".
        return stone.utils.card.needPassword(serviceCode ?: "UNKNOWN")
    }

    val isAnIccCard: Boolean
        get() = stone.utils.card.isAnIccCard(serviceCode ?: "UNKNOWN")

    companion object {
        const val MAGNETIC = 0
        const val ICC_EMV = 3
        const val CTLS_AS_TARGE = 5
        const val CTLS_EMV = 6
    }

    /**
     * Prints values as stored, so encrypted fields appear in their encrypted form.
     */
    override fun toString(): String {
        return ("GcrResponseCommand{cardType=" + cardType +
                ", statusChip=" + statusChip +
                ", appType=" + appType +
                ", acqidx=" + acqidx +
                ", recidx=" + recidx +
                ", firstTrackSize=" + firstTrackSize +
                ", firstTrack='" + firstTrack + '\''.toString() +
                ", secondTrackSize=" + secondTrackSize +
                ", secondTrack='" + secondTrack + '\''.toString() +
                ", thirdTrackSize=" + thirdTrackSize +
                ", thirdTrack='" + thirdTrack + '\''.toString() +
                ", panSize=" + panSize +
                ", panCard='" + panCard + '\''.toString() +
                ", panSequenceNumber=" + panSequenceNumber +
                ", applicationLabel='" + applicationLabel + '\''.toString() +
                ", serviceCode=" + serviceCode +
                ", cardHolderName='" + cardHolderName + '\''.toString() +
                ", expirationDate=" + expirationDate +
                ", ruf=" + ruf +
                ", issuerCountryCode=" + issuerCountryCode +
                ", credentialNetworkSize=" + credentialNetworkSize +
                ", networkApplicationIdentifierSize=" + networkApplicationIdentifierSize +
                ", applicationIdentifier='" + applicationIdentifier + '\''.toString() +
                ", applicationLabelCredential='" + applicationLabelCredential + '\''.toString() +
                ", applicationPreferredName='" + applicationPreferredName + '\''.toString() +
                ", applicationUsageControl='" + applicationUsageControl + '\''.toString() +
                '}'.toString())
    }

}
