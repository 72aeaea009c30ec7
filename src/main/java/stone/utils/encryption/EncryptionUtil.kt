/*
 * Encrypts and decrypts strings with one symmetric key held under the MASTER_KEY alias. On each
 * call it picks the Android keystore when hasMarshmallow() is true and a default keystore
 * otherwise. Encrypt and decrypt only look the key up under that alias, while createMasterKey is
 * what creates it. Every path passes the key to a new CipherWrapper with the same symmetric
 * transformation.
 */
package stone.utils.encryption

import android.content.Context
import java.security.Key
import stone.utils.hasMarshmallow

class EncryptionUtil(context: Context) {

    /**
     * The literal here equals DEFAULT_KEY_STORE_NAME in the companion object.
     */
    private val keyStoreWrapper = KeyStoreWrapper(context, "DEFAULT_KEY_STORE")

    /**
     * Creates master key
     */
    internal fun createMasterKey() {
        // Encrypt and decrypt route on the same hasMarshmallow check, so each reads from the store
        // this branch wrote the key to.
        if (hasMarshmallow()) {
            createAndroidSymmetricKey()
        } else {
            createDefaultSymmetricKey()
        }
    }

    /**
     * Remove master key
     */
    internal fun removeMasterKey() {
        keyStoreWrapper.removeAndroidKeyStoreKey(MASTER_KEY)
    }

    /**
     * Encrypts data
     */
    internal fun encrypt(data: String): String {
        // AndroidKeyStore implementation will only work only in Marshmallow (api >= 23)
        return if (hasMarshmallow()) {
            encryptWithAndroidSymmetricKey(data)
        } else {
            encryptWithDefaultSymmetricKey(data)
        }
    }

    /**
     * Decrypts data
     */
    internal fun decrypt(data: String): String {
        // AndroidKeyStore implementation will only work only in Marshmallow (api >= 23)
        return if (hasMarshmallow()) {
            decryptWithAndroidSymmetricKey(data)
        } else {
            decryptWithDefaultSymmetricKey(data)
        }
    }

    private fun createAndroidSymmetricKey() {
        keyStoreWrapper.createAndroidKeyStoreSymmetricKey(MASTER_KEY)
    }

    private fun encryptWithAndroidSymmetricKey(data: String): String {
        val key = keyStoreWrapper.getAndroidKeyStoreSymmetricKey(MASTER_KEY)
        return CipherWrapper(CipherWrapper.TRANSFORMATION_SYMMETRIC).encrypt(data, key, true)
    }

    private fun decryptWithAndroidSymmetricKey(data: String): String {
        val key = keyStoreWrapper.getAndroidKeyStoreSymmetricKey(MASTER_KEY)
        return CipherWrapper(CipherWrapper.TRANSFORMATION_SYMMETRIC).decrypt(data, key, true)
    }

    private fun createDefaultSymmetricKey() {
        keyStoreWrapper.createDefaultKeyStoreSymmetricKey(MASTER_KEY)
    }

    private fun encryptWithDefaultSymmetricKey(data: String): String {
        val key = keyStoreWrapper.getDefaultKeyStoreSymmetricKey(MASTER_KEY)
        return CipherWrapper(CipherWrapper.TRANSFORMATION_SYMMETRIC).encrypt(data, key, true)
    }

    private fun decryptWithDefaultSymmetricKey(data: String): String {
        // A missing default-store key, or a null decrypt result, gives an empty string; the
        // matching encrypt path has no such fallback.
        val key = keyStoreWrapper.getDefaultKeyStoreSymmetricKey(MASTER_KEY) ?: return ""
        return CipherWrapper(CipherWrapper.TRANSFORMATION_SYMMETRIC).decrypt(data, key as Key, true) ?: ""
    }

    companion object {
        const val DEFAULT_KEY_STORE_NAME = "DEFAULT_KEY_STORE"
        const val MASTER_KEY = "MASTER_KEY"
    }
}
