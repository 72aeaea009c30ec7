/*
 * Cancellation reasons keyed by string codes, with an XStream converter registered for XML
 * mapping.
 */
package stone.application.enums

import com.thoughtworks.xstream.annotations.XStreamConverter
import stone.application.xml.converter.CancellationReasonConverter

@XStreamConverter(CancellationReasonConverter::class)
enum class CancellationReasonEnum(val code: String) {
    CUSTOMER_CANCELLATION("4000"),
    UNSPECIFIED("4001"),
    SUSPECTED_MALFUNCTION("4002"),
    UNKNOWN("-1");

    companion object {
        @JvmStatic
        fun getByCode(code: String): CancellationReasonEnum {
            // Any unlisted code falls to UNKNOWN, including "-1" itself; for example "4002" gives
            // SUSPECTED_MALFUNCTION and "9999" gives UNKNOWN.
            return when (code) {
                CUSTOMER_CANCELLATION.code -> CUSTOMER_CANCELLATION
                SUSPECTED_MALFUNCTION.code -> SUSPECTED_MALFUNCTION
                UNSPECIFIED.code -> UNSPECIFIED
                else -> UNKNOWN
            }
        }
    }
}
