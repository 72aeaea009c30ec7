// Replacement for the terminal-settings app's ContentProvider: keeps the settings in SQLite with
// the columns the settings client reads (value, localValue, remoteValue).
package br.com.calnolio.selvetix.settings.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri

/**
 * content://AUTHORITY/Setting/KEY and /FeatureFlag/KEY answer "value" (local before remote);
 * /Value/KEY answers localValue and remoteValue; inserting into /Preferences sets local values.
 */
class TerminalSettingsProvider : ContentProvider() {
    private lateinit var db: SQLiteOpenHelper

    override fun onCreate(): Boolean {
        db = object : SQLiteOpenHelper(context, "terminal_settings.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) =
                db.execSQL("CREATE TABLE settings (key TEXT PRIMARY KEY, localValue TEXT, remoteValue TEXT)")
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        val (type, key) = uri.pathSegments.let { it.getOrNull(0) to it.getOrNull(1) }
        // One row for every key, with null values when the key is not set.
        val columns = if (type == "Value") listOf("localValue", "remoteValue") else listOf("COALESCE(localValue, remoteValue) AS value")
        val sql = columns.joinToString(", ", "SELECT ") { "(SELECT ${it.substringBefore(" AS")} FROM settings WHERE key = ?) AS ${it.substringAfter(" AS ")}" }
        return db.readableDatabase.rawQuery(sql, Array(columns.size) { key ?: "" })
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        values?.keySet()?.forEach { key ->
            db.writableDatabase.execSQL(
                "INSERT INTO settings (key, localValue) VALUES (?, ?) ON CONFLICT(key) DO UPDATE SET localValue = excluded.localValue",
                arrayOf(key, values.getAsString(key))
            )
        }
        return uri
    }

    override fun getType(uri: Uri): String? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
}
