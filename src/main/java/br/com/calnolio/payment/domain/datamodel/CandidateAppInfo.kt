package br.com.calnolio.payment.domain.datamodel

import android.os.Parcel
import android.os.Parcelable
import br.com.calnolio.payment.domain.enums.TransTypeEnum
import br.com.calnolio.payment.domain.utils.Utils

data class CandidateAppInfo(
    var appLabel: String? = "",
    var aid: String? = null,
    var transTypeEnum: TransTypeEnum? = null,
    var isPromptCvv: Boolean = false,
    var isForceMagStripe: Boolean = false,
    var isPinRequired: Boolean = false,
    var transTypeId: String? = null,
): Parcelable {

    /**
     * Starts from defaults and then overwrites every field from the parcel.
     */
    constructor(input: Parcel): this() {
        this.readFromParcel(input)
    }

    companion object CREATOR : Parcelable.Creator<CandidateAppInfo> {
        override fun createFromParcel(source: Parcel): CandidateAppInfo {
            return CandidateAppInfo(source)
        }

        override fun newArray(size: Int): Array<CandidateAppInfo?> {
            return arrayOfNulls(size)
        }

        private const val BYTE_ZERO: Byte = 0
        private const val BYTE_ONE: Byte = 1
        private const val INVALID_INDEX: Int = -1
        private const val FALSE_VALUE: Byte = BYTE_ZERO

        fun getBYTE_ONE(): Byte {
            return BYTE_ONE
        }

        fun getBYTE_ZERO(): Byte {
            return BYTE_ZERO
        }

        fun builder() = CandidateAppInfoBuilder()

        /**
         * Chooses the label to show for an application.
         * The preferred name is used when it is not blank and the issuer code table index is 1,
         * otherwise the application label is used.
         *
         * @param appLabel The application label
         * @param appPreferredName The "Preferred name"
         * @param issuerCodeTableIndex The Issuer Code Table Index
         * @return The chosen label, or an empty string when there is none.
         */
        fun makeAppLabel(
            appLabel: String?, appPreferredName: String?,
            issuerCodeTableIndex: Int,
        ): String {
            // The preferred name wins only when non-blank and the index is exactly 1; e.g. index 2
            // falls back to appLabel even with a preferred name present.
            return if (!appPreferredName.isNullOrBlank() && issuerCodeTableIndex == 1) {
                appPreferredName
            } else {
                appLabel ?: ""
            }
        }

        /**
         * Chooses the label to show for an application from the raw tag values,
         * decoded as ISO-8859-1.
         *
         * @param appLabel The "APPLICATION LABEL (tag 9F12)"
         * @param appPreferredName The "Preferred name"
         * @param issuerCodeTableIndex The Issuer Code Table Index
         * @return The chosen label, or an empty string when there is none.
         */
        fun makeAppLabel(
            appLabel: ByteArray?, appPreferredName: ByteArray?,
            issuerCodeTableIndex: Byte,
        ): String {
            // Null byte arrays become empty strings before delegating, so a null preferred name
            // always yields appLabel.
            return makeAppLabel(
                appLabel?.let {
                    Utils.bytesArrayToString(
                        it,
                        Charsets.ISO_8859_1
                    )
                } ?: "",
                appPreferredName?.let {
                    Utils.bytesArrayToString(
                        it, Charsets.ISO_8859_1
                    )
                } ?: "",
                issuerCodeTableIndex.toInt()
            )
        }

        /**
         * Alphabetical comparator
         *
         * @return the comparator
         */
        fun alphaComparator(): Comparator<CandidateAppInfo> {
            // Comparison ignores case; a null appLabel throws NullPointerException, which the
            // builder allows when appLabel is never set.
            return Comparator { app0, app1 -> app0.appLabel!!.compareTo(app1.appLabel!!, true) }
        }
    }

    /**
     * Unlike the primary constructor, whose appLabel defaults to an empty string, the builder
     * leaves appLabel null unless set.
     */
    class CandidateAppInfoBuilder() {
        private var appLabel: String? = null
        private var aid: String? = null
        private var transTypeEnum: TransTypeEnum? = null
        private var promptCvv: Boolean = false
        private var forceMagStripe: Boolean = false
        private var pinRequired: Boolean = false
        private var transTypeId: String? = null

        fun appLabel(appLabel: String) = this.also { it.appLabel = appLabel }

        fun aid(aid: String) = this.also { it.aid = aid }

        fun transTypeEnum(transTypeEnum: TransTypeEnum) = this.also { it.transTypeEnum = transTypeEnum }

        fun promptCvv(promptCvv: Boolean) = this.also { it.promptCvv = promptCvv }

        fun forceMagStripe(isForceMagStripe: Boolean) = this.also { it.forceMagStripe = isForceMagStripe }

        fun pinRequired(pinRequired: Boolean) = this.also { it.pinRequired = pinRequired }

        fun transTypeId(transTypeId: String) = this.also { it.transTypeId = transTypeId }

        fun build() = CandidateAppInfo(
            appLabel, aid, transTypeEnum, promptCvv, forceMagStripe, pinRequired, transTypeId
        )

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order here must match readFromParcel exactly, since Parcel reads back positionally
     * with no field names.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(appLabel)
        dest.writeString(aid)
        // The enum travels as its ordinal with -1 for null, so reordering TransTypeEnum constants
        // changes what older parcels decode to.
        dest.writeInt(transTypeEnum?.ordinal ?: INVALID_INDEX)
        dest.writeByte(if (this.isPromptCvv) BYTE_ONE else BYTE_ZERO)
        dest.writeByte(if (isForceMagStripe) BYTE_ONE else BYTE_ZERO)
        dest.writeByte(if (isPinRequired) BYTE_ONE else BYTE_ZERO)
        dest.writeString(transTypeId)
    }

    fun readFromParcel(input: Parcel) {
        appLabel = input.readString()
        aid = input.readString()
        val transTypeIndex = input.readInt()
        // Any index other than -1 outside the enum's range throws ArrayIndexOutOfBoundsException.
        transTypeEnum = if (transTypeIndex == INVALID_INDEX) null
                        else TransTypeEnum.values()[transTypeIndex]
        // Any nonzero byte reads as true, not only BYTE_ONE.
        isPromptCvv = input.readByte() != FALSE_VALUE
        isForceMagStripe = input.readByte() != FALSE_VALUE
        isPinRequired = input.readByte() != FALSE_VALUE
        transTypeId = input.readString()
    }
}
