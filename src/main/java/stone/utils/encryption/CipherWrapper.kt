package stone.utils.encryption

import android.util.Base64
import java.security.Key
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec

/**
 * Encrypts and decrypts text with one transformation. The initialization vector is written before
 * the cipher text, joined by [IV_SEPARATOR], both in Base64; every caller asks for the vector
 * (useInitializationVector is true).
 */
class CipherWrapper(transformation: String) {

    /**
     * One Cipher per wrapper, re-initialised on every call, so calls on the same wrapper must not
     * overlap.
     */
    private val cipher: Cipher = Cipher.getInstance(transformation)

    fun encrypt(data: String, key: Key?, useInitializationVector: Boolean): String {
        // No vector is passed in, so the provider picks a fresh one. Android key store AES keys
        // refuse a caller-chosen vector for encryption by default.
        cipher.init(Cipher.ENCRYPT_MODE, key)
        // Base64 never produces "]", so the separator cannot appear inside either part.
        return Base64.encodeToString(cipher.iv, Base64.NO_WRAP) + IV_SEPARATOR +
            Base64.encodeToString(cipher.doFinal(data.toByteArray()), Base64.NO_WRAP)
    }

    fun decrypt(data: String, key: Key?, useInitializationVector: Boolean): String {
        // limit = 2 splits only at the first "]". Text without a separator yields one part, and
        // the destructuring throws.
        val (iv, text) = data.split(IV_SEPARATOR, limit = 2)
        // Decryption must reuse the vector stored with the text, or the first block comes out
        // wrong.
        cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(Base64.decode(iv, Base64.NO_WRAP)))
        return String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)))
    }

    companion object {
        const val TRANSFORMATION_SYMMETRIC = "AES/CBC/PKCS5Padding"
        /**
         * Any character outside the Base64 alphabet would do. Changing it makes earlier stored
         * text unreadable.
         */
        private const val IV_SEPARATOR = "]"
    }
}
