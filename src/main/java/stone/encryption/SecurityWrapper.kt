/*
 * Builds the SDK's EncryptionUtil from an Application context and has it create its master key.
 * The instance stays in encryptionUtil for other SDK code.
 */
package stone.encryption

import android.app.Application
import android.content.Context
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidParameterException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.cert.CertificateException
import stone.utils.encryption.EncryptionUtil

object SecurityWrapper {

  internal var encryptionUtil: EncryptionUtil? = null

  @Throws(
    IOException::class,
    InvalidAlgorithmParameterException::class,
    KeyStoreException::class,
    NoSuchAlgorithmException::class,
    NoSuchProviderException::class,
    CertificateException::class
  )
  fun init(applicationContext: Context) {
    // Any Context that is not an Application turns into null and reaches the throw. encryptionUtil
    // is set before createMasterKey runs, so it keeps the new instance even if key creation
    // throws.
    applicationContext
      .takeIf { it is Application }
      ?.let { EncryptionUtil(it).also { encryptionUtil = it } }
      ?.apply {
        createMasterKey()
      }
      ?: throw InvalidParameterException("Parameter [applicationContext: Context] should be an Application instance.")
  }

}
