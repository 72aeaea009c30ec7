package stone.utils

import br.com.calnolio.sdk.android.commons.config.SdkConfiguration
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import stone.utils.datacontainermapper.removeNotNumbers
import stone.utils.extensions.toBase64
import stone.utils.extensions.toBase64String
import stone.utils.extensions.toSha256

/**
 * Loading the native library in init means the first use of this object fails if it cannot be
 * loaded.
 */
object HashCalculator {

    private val TAG: String = HashCalculator::class.java.name

    init {
        System.loadLibrary("native-lib")
    }

    /**
     * Calculates the MD5 hash of the given bytes as a hexadecimal string.
     *
     * @param value bytes to hash
     * @return the hash, or an empty string on failure
     */
    @JvmStatic
    fun calculateHashCode(value: ByteArray): String {
        val digest: MessageDigest
        var result: String
        try {
            //Generate an MD5 digest
            digest = MessageDigest.getInstance("MD5")

            digest.update(value)

            val md5sum = digest.digest()

            // Leading zeros dropped by BigInteger are padded back, so the hex string is always
            // 32 characters; a digest starting 0x0a gives "0a...".
            result = BigInteger(1, md5sum).toString(16).padStart(32, '0')

        } catch (ex: Exception) {
            LogUtils.logeInternal(TAG, "calculateHashCode", ex)
            result = ""
        }

        return result
    }


    @JvmStatic
    fun calculateHashCode(resource: InputStream): String? {
        val baos = ByteArrayOutputStream()

        try {
            // Reads one byte per call, so an unbuffered stream costs one read per byte.
            var inputVal: Int = resource.read()

            while(inputVal > -1) {
                baos.write(inputVal)
                inputVal = resource.read()
            }

            val bytes: ByteArray = baos.toByteArray()

            // The MD5 overload never throws, so a null result here means reading the stream
            // failed.
            return calculateHashCode(bytes)
        } catch (ex: Exception) {
            LogUtils.logeInternal(TAG, "calculateHashCode", ex)
            return null
        } finally {
            // Both streams are closed even after a failure; if closing baos threw, resource would
            // stay open.
            try {
                baos.close()
                resource.close()
            } catch (ioEx: IOException) {
                LogUtils.logeInternal(TAG, "calculateHashCode", ioEx)
            }
        }
    }

    /**
     * Generates the Mac signature
     *
     * @param httpMethod -> Request HTTP Method
     * @param requestUri -> Request URI
     * @param payload -> Request Content
     * @param dateTime -> Request Timestamp
     * @param stoneCode -> Merchant stone code
     *
     * @return Mac signature
     */

    @JvmStatic
    @Throws(NoSuchAlgorithmException::class)
    fun calculateHmac(httpMethod: String, requestUri: String, payload: String, dateTime: String, stoneCode: String): String {
        // The result has four colon-separated fields: client id, signature, nonce and timestamp.
        return SdkConfiguration.securityKeys.let { securityKeys ->
            val clientId = securityKeys.hmacClientKey
            val serialNumber = Stone.getSelveTixDevice().getSelveTixSerialNumber()
            val posManufacturer = Stone.getSelveTixDevice().getSelveTixManufacturer()
            // The nonce binds the request to the stone code, device serial, manufacturer and
            // timestamp, so each of these must match on the verifying side.
            val nonce = stoneCode.plus(serialNumber).plus(posManufacturer).plus(dateTime).getNonce()

            // Field order and separators are part of the signed text; the salt follows the Base64
            // payload with no separator.
            val signature = buildString {
                append("$clientId:")
                append("$httpMethod:")
                append("$requestUri:")
                append("$dateTime:")
                append("$nonce:")
                append(payload.toBase64())
                append(securityKeys.hmacClientSalt)
            }.getSignature()

            "$clientId:$signature:$nonce:$dateTime"
        }
    }

    /**
     * The text is upper-cased before hashing, so the signature does not depend on letter case in
     * the method, URI or Base64 payload.
     */
    private fun String.getSignature(): String = this.uppercase().toSha256().toBase64String()

    private fun String.getNonce(): String = this.toSha256().toBase64String()

    @JvmStatic
    fun sanitizeHashToTableVersion(hash: String): String {
        // Keeps at most the first ten digits; "a1b2c3" becomes "123", and input with no digits
        // gives an empty string.
        return hash.removeNotNumbers().take(10)
    }
}
