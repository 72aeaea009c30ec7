/*
 * Formats dates for receipts in the device's locale, and cent amounts as Brazilian reais.
 */
package br.com.selvetix.receiptgenerator.helper

import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateHelper {
    /**
     * The pattern uses SimpleDateFormat syntax. An invalid pattern throws
     * IllegalArgumentException.
     */
    fun formatDateToString(date: Date, pattern: String): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(date)
}

/** 1050 cents gives "R$ 10,50". */
fun Double.parseCentsToReal(): String =
    NumberFormat.getCurrencyInstance(Locale("pt", "BR")).format(this / 100).replace('\u00a0', ' ')
