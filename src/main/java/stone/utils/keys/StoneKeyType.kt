/*
 * Names the five entries that KeyUtil.getDefaultKeys places in its map.
 */
package stone.utils.keys

enum class StoneKeyType {
    OWL_EMAIL_KEY,
    HMAC_SALT,
    HMAC_KEY,
    QRCODE_AUTHORIZATION,
    QRCODE_PROVIDERID
}
