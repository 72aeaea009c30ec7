/*
 * Adds String helpers that encrypt or decrypt through SecurityWrapper.encryptionUtil, returning
 * the string unchanged when no util is set or the util returns null. It also adds Base64 and
 * SHA-256 conversions.
 */
package stone.utils.extensions

import android.util.Base64
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import stone.encryption.SecurityWrapper

fun String.encrypt(): String {
    return SecurityWrapper.encryptionUtil?.let { encryptionUtil ->
        encryptionUtil.encrypt(this)?.let { encrypted ->
            encrypted
        }
    } ?: this
}

fun String.decrypt(): String {
    return SecurityWrapper.encryptionUtil?.let { encryptionUtil ->
        encryptionUtil.decrypt(this)?.let { encrypted ->
            encrypted
        }
    } ?: this
}

fun String.toBase64(): String {
    // Kotlin's toByteArray uses UTF-8, and NO_WRAP leaves out line breaks.
    return Base64.encodeToString(this.toByteArray(), Base64.NO_WRAP)
}

@Throws(NoSuchAlgorithmException::class)
fun String.toSha256(): ByteArray {
    val digest = MessageDigest.getInstance("SHA-256")
    return digest.digest(this.toByteArray())
}
