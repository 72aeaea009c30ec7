// Stand-in for the payment terminal's pinpad (the secure card reader): answers the pinpad
// commands for one card described by system properties, in the answer layouts the PAL reads.
package br.com.calnolio.selvetix.hal.terminal

import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The card on the reader: "selvetix.terminal.card" = chip, stripe, contactless or none;
 * "selvetix.terminal.pan" and "selvetix.terminal.pin" give its PAN and the PIN its holder types.
 */
class PinpadEngine {
    /** Pinpad events: PIN request (event id, parameter) and typed keys (-1, key code). */
    var onEvent: (Int, String) -> Unit = { _, _ -> }

    @Volatile
    private var aborted = false
    private var tablesTimestamp = "0000000000"
    private val loading = mutableListOf<String>()
    private val records = mutableListOf<String>()
    private var atc = 0
    private var amount = 0L
    private var arqc = ""

    private val card get() = System.getProperty("selvetix.terminal.card", "chip")
    private val pan get() = System.getProperty("selvetix.terminal.pan", "5448280000000007")
    private val pin get() = System.getProperty("selvetix.terminal.pin", "1234")
    private val expiry = "311231"
    private val name = "STAND IN/CARDHOLDER"
    private val aid = "A0000000041010"
    private val track2 get() = "${pan}D${expiry.take(4)}2010000000000"
    private val track1 get() = "B$pan^$name^${expiry.take(4)}201000000000"

    fun abort() {
        aborted = true
    }

    /** Runs one command; answers its result code and output. */
    fun handle(command: String, params: List<String>): Pair<Int, String> {
        aborted = false
        val input = params.firstOrNull() ?: ""
        return when (command) {
            "OPN", "CLO", "DSP", "DEX", "CNG" -> 0 to ""
            "GIN" -> 0 to if (input == "04") (if (card == "chip") "1" else "0") else "STANDIN".padEnd(20) + "1.0".padEnd(20)
            "GTS" -> 0 to tablesTimestamp
            "TLI" -> { loading.clear(); tablesTimestamp = input.drop(2).take(10); 0 to "" }
            "TLR" -> { loading += input.drop(2); 0 to "" }
            "TLE" -> { records.clear(); records += loading; 0 to "" }
            "GDU" -> if (input.take(3) == "316") 0 to ksn() else 42 to ""
            "CKE" -> checkEvent()
            "GCR" -> getCard(input, params.getOrNull(1))
            "GOC" -> goOnChip(input, params.getOrNull(1))
            "FNC" -> finishChip(input, params.getOrNull(1))
            "GPN" -> getPin()
            "GEN" -> 0 to tlv(tagList(input))
            "RMC" -> 0 to ""
            else -> 10 to ""
        }
    }

    /** Waits the way a reader waits for a card: until one is there or the command is aborted. */
    private fun presented(): Boolean {
        while (card == "none") {
            if (aborted) return false
            Thread.sleep(20)
        }
        return true
    }

    private fun checkEvent(): Pair<Int, String> {
        if (!presented()) return 13 to ""
        return when (card) {
            "stripe" -> 0 to "1" + tracks()
            "contactless" -> 0 to "3"
            else -> 0 to "2"
        }
    }

    private fun tracks() = track1.length.toString().padStart(2, '0') + track1.padEnd(76) +
        track2.length.toString().padStart(2, '0') + track2.padEnd(37) + "000" + "".padEnd(104)

    private fun getCard(input: String, tags: String?): Pair<Int, String> {
        if (!presented()) return 13 to ""
        amount = input.substring(4, 16).toLongOrNull() ?: 0
        val type = when (card) { "stripe" -> "00"; "contactless" -> "06"; else -> "03" }
        val aidIndex = records.firstOrNull { it.substring(10, 42).startsWith(aid) }?.substring(6, 8) ?: "01"
        val data = type + "00000" + aidIndex + tracks() + pan.length.toString().padStart(2, '0') +
            pan.padEnd(19) + "00" + "MASTERCARD".padEnd(16) + "000" + name.padEnd(26) + expiry
        return 0 to data.padEnd(345, '0') + (tags?.let { tlv(tagList(unprefixed(it))) } ?: "")
    }

    private fun goOnChip(input: String, tags: String?): Pair<Int, String> {
        amount = input.take(12).toLong()
        atc++
        onEvent(15, "3")
        // The PIN is typed at once, one key event per digit, with no wait for a holder as on a
        // real pinpad.
        pin.forEach { onEvent(-1, it.code.toString()) }
        arqc = cryptogram("ARQC")
        val data = tlv(tagList(unprefixed(tags ?: "")))
        return 0 to "2" + "0" + "0" + "00" + "1" + pinBlock() + ksn() + (data.length / 2).toString().padStart(3, '0') +
            data + "000"
    }

    private fun finishChip(input: String, tags: String?): Pair<Int, String> {
        val approved = input[0] == '0' && input[1] == '0' && input.substring(2, 4) == "00"
        val status = when { input[0] != '0' -> "1"; approved -> "0"; else -> "2" }
        val data = tlv(tagList(unprefixed(tags ?: "")), if (approved) "40" else "00")
        return 0 to status + (data.length / 2).toString().padStart(3, '0') + data + "00"
    }

    private fun getPin(): Pair<Int, String> {
        pin.forEach { onEvent(-1, it.code.toString()) }
        return 0 to pinBlock() + ksn()
    }

    private fun ksn() = "FFFF9876543210E" + (atc + 1).toString().padStart(5, '0')

    /** ISO 9564 format 0 block of the PIN and PAN, masked with a digest of the key serial number. */
    private fun pinBlock(): String {
        // A DUKPT pinpad encrypts the format 0 block under a key derived from the KSN; here it is
        // only XORed with a SHA-256 of the KSN, so the KSN alone reverses it.
        val pinField = ("0" + pin.length + pin).padEnd(16, 'F')
        val panField = "0000" + pan.dropLast(1).takeLast(12)
        val mask = MessageDigest.getInstance("SHA-256").digest(ksn().toByteArray())
        return (0 until 8).joinToString("") { i ->
            val b = pinField.substring(2 * i, 2 * i + 2).toInt(16) xor panField.substring(2 * i, 2 * i + 2).toInt(16)
            "%02X".format(b xor (mask[i].toInt() and 0xFF))
        }
    }

    /**
     * An EMV card derives its 8-byte cryptogram with a session key; this one is a plain digest of
     * kind, PAN, amount and counter, so those values alone recompute it.
     */
    private fun cryptogram(kind: String) = MessageDigest.getInstance("SHA-256")
        .digest("$kind$pan$amount$atc".toByteArray()).take(8).joinToString("") { "%02X".format(it) }

    private fun tagValue(tag: String, cid: String): String? = when (tag) {
        "84", "4F" -> aid
        "50" -> "MASTERCARD".toByteArray().joinToString("") { "%02X".format(it) }
        "5A" -> if (pan.length % 2 == 0) pan else pan + "F"
        "57" -> track2.replace('=', 'D').let { if (it.length % 2 == 0) it else it + "F" }
        "5F20" -> name.toByteArray().joinToString("") { "%02X".format(it) }
        "5F24" -> expiry
        "5F34" -> "00"
        "5F28", "9F1A" -> "0076"
        "5F2A", "9F42" -> "0986"
        "9F02" -> amount.toString().padStart(12, '0')
        "9F03" -> "000000000000"
        "9A" -> SimpleDateFormat("yyMMdd", Locale.US).format(Date())
        "9C" -> "00"
        "82" -> "1980"
        "95" -> "0000008000"
        "9F10" -> "0110A00000"
        "9F26" -> if (cid == "80") arqc else cryptogram(cid)
        "9F27" -> cid
        "9F33" -> "E0F0C8"
        "9F34" -> "420300"
        "9F36" -> atc.toString(16).padStart(4, '0')
        "9F37" -> cryptogram("UN").take(8)
        else -> null
    }

    private fun tlv(tags: List<String>, cid: String = "80") = tags.joinToString("") { tag ->
        tagValue(tag, cid)?.let { tag + "%02X".format(it.length / 2) + it } ?: ""
    }

    /** A tag list without its 3-digit byte length, when it has one. */
    private fun unprefixed(tags: String) =
        if (tags.length >= 3 && tags.take(3).all { it.isDigit() } && tags.length - 3 == tags.take(3).toInt() * 2) tags.drop(3) else tags

    /** Splits a hex list of BER tags. */
    private fun tagList(hex: String): List<String> {
        val tags = mutableListOf<String>()
        var i = 0
        while (i + 2 <= hex.length) {
            var end = i + 2
            if (hex.substring(i, i + 2).toInt(16) and 0x1F == 0x1F) {
                while (hex.substring(end, end + 2).toInt(16) and 0x80 != 0) end += 2
                end += 2
            }
            tags += hex.substring(i, end)
            i = end
        }
        return tags
    }
}
