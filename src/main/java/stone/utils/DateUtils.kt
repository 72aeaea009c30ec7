/*
 * Turns Dates into the stored text and back, in the device's default time zone.
 */
package stone.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Dates as the SDK stores them: "yyyy-MM-dd HH:mm:ss".
 */
class DateUtils {
    private val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

    fun now(): Date = Date()

    fun nowToString(): String = formatDateToString(now())

    fun formatDateToString(date: Date): String = format.format(date)

    /**
     * Throws ParseException when the start of the text does not fit the pattern; extra text after
     * a match is ignored.
     */
    fun fromDate(date: String): Date? = format.parse(date)
}
