package br.com.calnolio.payment.domain.constants

object Constants {
    /** Authorization code sent to the card when the host gave no usable one. */
    @JvmField
    val EMPTY_AUTHORIZATION_CODE = byteArrayOf(0x30, 0x30)
}

object EmvTags {
    const val ISSUER_CODE_TABLE_INDEX = "9F11"
    const val PSEUDO_TRACK2 = "9F20"
    /**
     * Tags asked for the field 55 data of both chip and capture, in this order.
     */
    val STANDARD_EMV_TAGS_BYTE_55 = arrayOf(
        "5F2A", "82", "84", "95", "9A", "9C", "9F02", "9F03", "9F10", "9F1A", "9F26", "9F27", "9F33",
        "9F34", "9F36", "9F37"
    )
}
