/*
 * Checks the activation signature built by HmacUtil.calculate, which has the form
 * key:signature:nonce:time. The nonce is the Base64 SHA-256 digest of the code, serial number,
 * model and time joined with no separator. The signature part must change when the payload
 * changes.
 */
package br.com.calnolio.sdk.android.activation.utils

import android.util.Base64
import java.security.MessageDigest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HmacUtilTest {
    private fun sign(payload: String) =
        HmacUtil.calculate("SN42", "P2", "POST", "http://127.0.0.1/activation", payload, "2026-01-02T10:00:00", "123456789", "salt", "client-key")

    @Test
    fun signatureCarriesKeyNonceAndTimeAndCoversThePayload() {
        // The limit of 4 keeps the time whole, because the time itself contains colons.
        val (key, signature, nonce, time) = sign("<a/>").split(":", limit = 4).let { listOf(it[0], it[1], it[2], it[3]) }
        // Built in the order code, serial "SN42", model "P2", then the time passed to sign.
        val sha = MessageDigest.getInstance("SHA-256").digest("123456789SN42P22026-01-02T10:00:00".toByteArray())

        assertEquals("client-key", key)
        assertEquals(Base64.encodeToString(sha, Base64.NO_WRAP), nonce)
        assertEquals("2026-01-02T10:00:00", time)
        // Without a limit the split still gives the signature at index 1, since the key contains
        // no colon.
        assertNotEquals(signature, sign("<b/>").split(":")[1])
    }
}
