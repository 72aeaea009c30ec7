/*
 * Builds a signed authorization string from device, request and key fields by SHA-256 hashing and
 * Base64 encoding. The nonce and the signature are both computed inside calculate and returned
 * together.
 */
package br.com.calnolio.sdk.android.activation.utils

import android.util.Base64
import java.security.MessageDigest
import java.util.Locale

object HmacUtil : Hmac {
    override fun calculate(
        serialNumber: String,
        model: String,
        httpMethod: String,
        requestUri: String,
        payload: String,
        dateTime: String,
        stoneCode: String,
        saltKey: String,
        clientKey: String
    ): String {
        // The fields are joined with no separators, so the nonce depends on their order. Unlike
        // the signature, it is hashed without uppercasing.
        val id = stoneCode + serialNumber + model + dateTime
        val idEncoded = id.getNonce()

        val content64 = payload.toByteArray().base64()

        // The colon-joined string is uppercased with the root locale before hashing. saltKey
        // follows content64 with no colon between them.
        val unsigned = HmacUtil.getSignature("$clientKey:$httpMethod:$requestUri:$dateTime:$idEncoded:$content64$saltKey")

        // Four colon-separated parts are returned: client key, signature, nonce, and the same
        // dateTime that went into both hashes.
        return "$clientKey:$unsigned:$idEncoded:$dateTime"
    }

    private fun getSignature(id: String) = id.uppercase(Locale.ROOT).toSHA256().base64()

    private fun String.getNonce() = toSHA256().base64()

    /**
     * NO_WRAP keeps the Base64 text on one line, so no newline enters the colon-joined strings.
     */
    private fun ByteArray.base64() = Base64.encodeToString(this, Base64.NO_WRAP)

    /**
     * Kotlin's toByteArray defaults to UTF-8, so every digest is taken over UTF-8 bytes.
     */
    private fun String.toSHA256() =
        MessageDigest.getInstance("SHA-256").digest(toByteArray())

}
