package stone.utils

/**
 * In formatExpirateDate, "2712" becomes "2027-12"; null or fewer than four characters give null.
 */
object StringUtils {
    @JvmStatic
    fun isEmpty(text: String?): Boolean = text.isNullOrEmpty()

    /** "YYMM" as cards keep it becomes "YYYY-MM". */
    @JvmStatic
    fun formatExpirateDate(expirationDate: String?): String? =
        expirationDate?.takeIf { it.length >= 4 }?.let { "20${it.substring(0, 2)}-${it.substring(2, 4)}" }
}
