/*
 * Supplies key strings from native code and gathers five of them into a map keyed by StoneKeyType;
 * the native library is loaded when the object first initializes, before any external function can
 * run.
 */
package stone.utils.keys

object KeyUtil {
    init {
        System.loadLibrary("native-lib")
    }

    fun getDefaultKeys(): Map<StoneKeyType, String> {
        // The Debug variants are not used here.
        val initialParams = mapOf(
            StoneKeyType.HMAC_SALT to getSalt(),
            StoneKeyType.OWL_EMAIL_KEY to getOwlEmailKey(),
            StoneKeyType.HMAC_KEY to getClientKey(),
            StoneKeyType.QRCODE_AUTHORIZATION to getQRCodeAuthorization(),
            StoneKeyType.QRCODE_PROVIDERID to getQRCodeProviderId()
        )

        return initialParams
    }

    external fun getClientKeyDebug(): String
    external fun getClientKey(): String
    external fun getSaltDebug(): String
    external fun getSalt(): String
    external fun getOwlEmailKey(): String
    external fun getQRCodeProviderId(): String
    external fun getQRCodeAuthorization(): String
}
