package br.com.calnolio.selvetix.datacontainer.api.resolver

import android.content.ContentProviderClient
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import java.io.Closeable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import android.content.pm.PackageManager as AndroidPackageManager

/**
 * A new SimpleDateFormat is built on every call because SimpleDateFormat is not thread-safe. Both
 * directions use Locale.US so digits never follow the device locale.
 */
private const val DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS"

/** Dates are stored as text in this sortable form, so text comparison orders them in time. */
fun Date.format(): String = SimpleDateFormat(DATE_FORMAT, Locale.US).format(this)

/**
 * Throws ParseException on text that is not in DATE_FORMAT.
 */
fun String.toDate(): Date = SimpleDateFormat(DATE_FORMAT, Locale.US).parse(this)!!

/** Enums are stored by name, everything else by its own type. */
fun Map<String, Any?>.toContentValues() = ContentValues().also { values ->
    forEach { (key, value) ->
        when (value) {
            // A null value clears the column instead of being left out of the values.
            null -> values.putNull(key)
            is String -> values.put(key, value)
            is Int -> values.put(key, value)
            is Long -> values.put(key, value)
            is Boolean -> values.put(key, value)
            is Double -> values.put(key, value)
            is ByteArray -> values.put(key, value)
            else -> values.put(key, value.toString())
        }
    }
}

/**
 * Values come back as they were put, so a Boolean stays a Boolean and an enum name stays a String.
 */
fun ContentValues.toMap(): Map<String, Any?> = keySet().associateWith { get(it) }

/** Closes the client when used with use. */
class ContentProviderClientAdapter(val contentProviderClient: ContentProviderClient) : Closeable {
    /**
     * Under use, the client is closed even when the block throws.
     */
    override fun close() = contentProviderClient.close()
}

/** The installed data container app, as the SDK sees it. */
class PackageManager(private val packageManager: AndroidPackageManager) {
    /**
     * Throws NameNotFoundException when the data container is not installed. A missing versionName
     * reads as "".
     */
    fun getDataContainerVersion(): String =
        packageManager.getPackageInfo(DATA_CONTAINER_PACKAGE, 0).versionName ?: ""

    companion object {
        const val DATA_CONTAINER_PACKAGE = "br.com.calnolio.selvetix.datacontainer"
    }
}

/**
 * Uris of the data container resources, under the authority the data container serves the app with.
 */
@Suppress("UNUSED_PARAMETER")
class UriFactory(applicationId: String, packageManager: PackageManager) {
    /**
     * Each app gets its own authority, e.g. applicationId "com.example.app" gives
     * "com.example.app.datacontainer".
     */
    private val authority = "$applicationId.datacontainer"

    fun parseUri(resourcePath: String): Uri = Uri.parse("content://$authority/$resourcePath")

    /**
     * Like parseUri, this takes resourcePath as already encoded and escapes nothing in it.
     */
    fun create(resourcePath: String): Uri =
        Uri.Builder().scheme("content").authority(authority).appendEncodedPath(resourcePath).build()
}

/** Plain access to the data container's resources. */
interface DataContainer {
    /**
     * Returns one mapped item per row. Null arguments leave the projection, filter or order to the
     * provider.
     */
    fun <T> query(
        resourcePath: String,
        projection: Array<String>? = null,
        selection: String? = null,
        selectionArgs: Array<String>? = null,
        sortOrder: String? = null,
        cursorMapper: (Cursor) -> T
    ): List<T>

    fun <T> complexQuery(resourcePath: String, query: String, cursorMapper: (Cursor) -> T): List<T>

    fun update(
        resourcePath: String,
        values: Map<String, Any?>,
        selection: String? = null,
        selectionArgs: Array<String>? = null
    ): Int
}
