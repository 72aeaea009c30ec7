/*
 * Both directions share the one pattern built by format(), so text this adapter writes parses back
 * to the same instant.
 */
package br.com.calnolio.sdk.android.invoice.data.repository

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Reads and writes dates as UTC ISO-8601 text with milliseconds, e.g. "2024-01-31T13:45:00.000Z".
 */
class GsonDateAdapter : JsonSerializer<Date>, JsonDeserializer<Date> {
    /**
     * Creates a new SimpleDateFormat per call, since that class is not thread-safe and one Gson
     * instance may run this adapter from several threads.
     */
    private fun format() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    override fun serialize(src: Date, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        JsonPrimitive(format().format(src))

    /**
     * Text must end in a literal Z and include milliseconds, so "2024-01-31T13:45:00Z" throws
     * ParseException. The format is lenient by default, so month 13 rolls into January of the next
     * year.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Date =
        format().parse(json.asString)!!
}
