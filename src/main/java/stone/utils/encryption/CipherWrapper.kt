package stone.utils.encryption

import android.util.Base64
import java.security.Key
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec

/**
 * Encrypts and decrypts text with one transformation. With an initialization vector, the vector
 * is written before the cipher text, joined by [IV_SEPARATOR], both in Base64.
 */
class CipherWrapper(transformation: String) {

    private val cipher: Cipher = Cipher.getInstance(transformation)

    fun encrypt(data: String, key: Key?, useInitializationVector: Boolean): String {
        cipher.init(Cipher.ENCRYPT_MODE, key)
        val encrypted = Base64.encodeToString(cipher.doFinal(data.toByteArray()), Base64.NO_WRAP)
        return if (useInitializationVector) Base64.encodeToString(cipher.iv, Base64.NO_WRAP) + IV_SEPARATOR + encrypted
        else encrypted
    }

    fun decrypt(data: String, key: Key?, useInitializationVector: Boolean): String {
        val encrypted = if (useInitializationVector) {
            val (iv, text) = data.split(IV_SEPARATOR, limit = 2)
            cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(Base64.decode(iv, Base64.NO_WRAP)))
            text
        } else {
            cipher.init(Cipher.DECRYPT_MODE, key)
            data
        }
        return String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)))
    }

    companion object {
        const val TRANSFORMATION_SYMMETRIC = "AES/CBC/PKCS5Padding"
        const val IV_SEPARATOR = "]"
    }
}
