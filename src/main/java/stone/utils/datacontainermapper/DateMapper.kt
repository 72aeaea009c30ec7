/*
 * Converts between the SDK's date and time strings and Date using fixed patterns and the default
 * locale; each call builds its own SimpleDateFormat, so no formatter instance is shared.
 */
package stone.utils.datacontainermapper

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private const val SDK_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss"
private const val SDK_DATE_FORMAT = "yyyy-MM-dd"
private const val SDK_TIME_FORMAT = "HH:mm:ss"

/**
 * Date and time are joined with one space to fit the combined pattern, and parse throws
 * ParseException when they don't fit it.
 */
fun dateStringToDate(date: String, time: String): Date = SimpleDateFormat(SDK_DATE_TIME_FORMAT, Locale.getDefault()).parse("${date} ${time}")

fun dateToDateString(date: Date): String = SimpleDateFormat(SDK_DATE_FORMAT, Locale.getDefault()).format(date)

fun dateToTimeString(date: Date): String = SimpleDateFormat(SDK_TIME_FORMAT, Locale.getDefault()).format(date)
