/*
 * Translates entry modes between the SDK enum, the data-container enum and its name strings; the
 * five known modes map one to one in every direction and anything else becomes UNKNOWN.
 */
package stone.utils.datacontainermapper

import br.com.calnolio.selvetix.datacontainer.api.transaction.Card
import stone.application.enums.EntryMode

fun EntryMode.toDataContainerEntryMode(): Card.EntryMode = when (this) {
    EntryMode.MAGNETIC_STRIPE -> Card.EntryMode.MAG
    EntryMode.CHIP_N_PIN -> Card.EntryMode.ICC
    EntryMode.CONTACTLESS -> Card.EntryMode.PICC
    EntryMode.CONTACTLESS_MAG -> Card.EntryMode.PICC_MAG
    EntryMode.QRCODE -> Card.EntryMode.QR_CODE
    else -> Card.EntryMode.UNKNOWN
}

fun Card.EntryMode.toSdkEntryMode(): EntryMode = when (this) {
    Card.EntryMode.MAG -> EntryMode.MAGNETIC_STRIPE
    Card.EntryMode.ICC -> EntryMode.CHIP_N_PIN
    Card.EntryMode.PICC -> EntryMode.CONTACTLESS
    Card.EntryMode.PICC_MAG -> EntryMode.CONTACTLESS_MAG
    Card.EntryMode.QR_CODE -> EntryMode.QRCODE
    else -> EntryMode.UNKNOWN
}

/**
 * Matching is exact and case-sensitive, so "mag" or "Icc" gives UNKNOWN rather than a card mode.
 */
fun String.toSdkEntryMode(): EntryMode = when(this) {
    "MAG" -> EntryMode.MAGNETIC_STRIPE
    "ICC" -> EntryMode.CHIP_N_PIN
    "PICC" -> EntryMode.CONTACTLESS
    "PICC_MAG" -> EntryMode.CONTACTLESS_MAG
    "QR_CODE" -> EntryMode.QRCODE
    else -> EntryMode.UNKNOWN
}
