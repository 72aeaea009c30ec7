/*
 * Lists network connection types; Gson writes each mobile constant under its annotated name, such
 * as MOBILE_3G as "3G".
 */
package stone.providers.model.auth.payment

import com.google.gson.annotations.SerializedName

enum class ConnectionTypeEnum {
    WIFI,
    @SerializedName("GPRS")
    MOBILE_GPRS,
    @SerializedName("3G")
    MOBILE_3G,
    @SerializedName("4G")
    MOBILE_4G,
    LAN,
    NONE;

    /**
     * Returns false for WIFI, LAN and NONE.
     */
    fun isMobile(): Boolean =
        this == ConnectionTypeEnum.MOBILE_GPRS ||
                this == ConnectionTypeEnum.MOBILE_3G ||
                this == ConnectionTypeEnum.MOBILE_4G
}
