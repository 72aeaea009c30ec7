/*
 * Stores the pinpads this device has connected to in a SQLite table, with name, last connection
 * time and time to connect all kept as text. insert overwrites any row with the same address, and
 * getAllPinpads reads every row back into PinpadObjects.
 */
package stone.database.pinpad

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import stone.utils.PinpadObject

/** Keeps the Bluetooth pinpads this device connected to, one row per address. */
class PinpadDAO(context: Context) : SQLiteOpenHelper(context, "pinpads.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE pinpad (mac_address TEXT PRIMARY KEY, name TEXT, last_connection_at TEXT, time_to_connect TEXT)")
    }

    /**
     * The schema exists at version 1 only, and upgrading does nothing, so raising the version
     * would keep the old table unchanged.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    fun insert(pinpadObject: PinpadObject) {
        val values = ContentValues().apply {
            put("mac_address", pinpadObject.macAddress)
            put("name", pinpadObject.name)
            put("last_connection_at", pinpadObject.lastConnectionAt)
            put("time_to_connect", pinpadObject.timeToConnect)
        }
        // CONFLICT_REPLACE lets a reconnect update the name and times instead of failing on the
        // primary key.
        writableDatabase.insertWithOnConflict("pinpad", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun getAllPinpads(): List<PinpadObject> =
        readableDatabase.query("pinpad", null, null, null, null, null, null).use { c ->
            generateSequence { if (c.moveToNext()) c else null }.map {
                // Columns are read by position in CREATE TABLE order: 0 address, 1 name, 2 last
                // connection, 3 time to connect. The constructor takes the name first.
                PinpadObject(it.getString(1), it.getString(0)).apply {
                    lastConnectionAt = it.getString(2)
                    timeToConnect = it.getString(3)
                }
            }.toList()
        }
}
