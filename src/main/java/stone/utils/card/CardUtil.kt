package stone.utils.card

/**
 * Keeps the first six and last four digits of a card number and masks the rest.
 */
class CardUtil {
    /**
     * Six leading plus four trailing digits leave nothing to mask at 10 characters or fewer, so
     * such a number, or null, comes back unchanged. Example: "5448280000000007" (16) becomes
     * "544828******0007".
     */
    fun formatCreditCard(number: String?): String? =
        if (number == null || number.length <= 10) number
        else number.take(6) + "*".repeat(number.length - 10) + number.takeLast(4)
}
