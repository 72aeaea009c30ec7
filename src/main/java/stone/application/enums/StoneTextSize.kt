/*
 * Deprecated text sizes, each name carrying a column count.
 */
package stone.application.enums

@Deprecated("This class will be removed in the next major version")
enum class StoneTextSize {
    HUGE_10_COLUMNS,
    BIG_16_COLUMNS,
    MEDIUM_32_COLUMNS,
    SMALL_48_COLUMNS
}
