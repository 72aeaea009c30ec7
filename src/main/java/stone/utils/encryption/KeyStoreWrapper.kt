/*
 * Creates, reads and deletes AES keys in two key stores. The first is the Android key store, where
 * each key is generated inside the store under its alias. The second is a key store of the
 * platform's default type, kept in a file in the app's files directory; it is loaded once when the
 * object is built and the whole file is rewritten after each new key. One empty password is used
 * for loading the file, storing it and reading its entries, so all three must keep matching. The
 * Android key store is loaded again on each call.
 */
package stone.utils.encryption

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.io.File
import java.security.Key
import java.security.KeyStore
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

/**
 * Symmetric keys in the Android key store, or in a password-less key store file of the app named
 * [defaultKeyStoreName].
 */
class KeyStoreWrapper(context: Context, defaultKeyStoreName: String) {

    /**
     * Whether this file exists when the object is built decides whether the store is read from
     * disk or started empty.
     */
    private val keyStoreFile = File(context.filesDir, defaultKeyStoreName)
    /**
     * A key store must be loaded before getKey or setEntry will work; load(null) starts an empty
     * store when no file has been written yet.
     */
    private val defaultKeyStore: KeyStore = KeyStore.getInstance(KeyStore.getDefaultType()).apply {
        if (keyStoreFile.exists()) keyStoreFile.inputStream().use { load(it, CharArray(0)) } else load(null)
    }

    /**
     * Loading with null is what the Android key store needs before use; no file or password is
     * involved.
     */
    private fun androidKeyStore(): KeyStore = KeyStore.getInstance(ANDROID_KEY_STORE).apply { load(null) }

    /**
     * Returns the new key, which lives in the Android key store under alias and is limited to CBC
     * with PKCS7 padding for encrypting and decrypting.
     */
    fun createAndroidKeyStoreSymmetricKey(alias: String): SecretKey =
        KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE).run {
            init(
                KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build()
            )
            generateKey()
        }

    /**
     * Gives null when alias has no entry; an entry that is not a secret key fails the cast.
     */
    fun getAndroidKeyStoreSymmetricKey(alias: String): SecretKey? = androidKeyStore().getKey(alias, null) as SecretKey?

    fun removeAndroidKeyStoreKey(alias: String) = androidKeyStore().deleteEntry(alias)

    /**
     * The key is generated by the default provider outside the Android key store, put in the
     * in-memory store, then the whole store is written to the file. Without that write the key
     * would be gone the next time a wrapper is built.
     */
    fun createDefaultKeyStoreSymmetricKey(alias: String) {
        val key = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES).generateKey()
        defaultKeyStore.setEntry(alias, KeyStore.SecretKeyEntry(key), KeyStore.PasswordProtection(CharArray(0)))
        keyStoreFile.outputStream().use { defaultKeyStore.store(it, CharArray(0)) }
    }

    /**
     * Reads only the in-memory copy loaded at construction, so keys written to the file later by
     * another instance are not seen.
     */
    fun getDefaultKeyStoreSymmetricKey(alias: String): Key? = defaultKeyStore.getKey(alias, CharArray(0))

    companion object {
        private const val ANDROID_KEY_STORE = "AndroidKeyStore"
    }
}
