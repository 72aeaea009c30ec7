// Stand-in base for the outside apps' ContentProviders (data container, bundle version): each
// resource path's first segment names a SQLite table, which the provider reads and writes.
package standin.provider

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.SupportSQLiteQueryBuilder
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory

open class SqliteProvider(
    private val databaseName: String,
    private val schema: List<String>,
    private val tables: Map<String?, String>
) : ContentProvider() {
    protected lateinit var helper: SupportSQLiteOpenHelper

    override fun onCreate(): Boolean {
        helper = openHelper(context!!, databaseName)
        return true
    }

    /** A helper whose new database gets the schema. */
    protected open fun openHelper(context: Context, name: String): SupportSQLiteOpenHelper =
        FrameworkSQLiteOpenHelperFactory().create(
            SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(
                object : SupportSQLiteOpenHelper.Callback(1) {
                    override fun onCreate(db: SupportSQLiteDatabase) = schema.forEach(db::execSQL)
                    override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
                }
            ).build()
        )

    protected fun table(uri: Uri) = tables[uri.pathSegments.firstOrNull()]
        ?: throw IllegalArgumentException("unknown resource $uri")

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor =
        helper.readableDatabase.query(
            SupportSQLiteQueryBuilder.builder(table(uri)).columns(projection).selection(selection, selectionArgs)
                .orderBy(sortOrder).create()
        )

    override fun insert(uri: Uri, values: ContentValues?): Uri =
        ContentUris.withAppendedId(uri, helper.writableDatabase.insert(table(uri), SQLiteDatabase.CONFLICT_ABORT, values!!))

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int =
        helper.writableDatabase.update(table(uri), SQLiteDatabase.CONFLICT_NONE, values!!, selection, selectionArgs)

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int =
        helper.writableDatabase.delete(table(uri), selection, selectionArgs)

    override fun getType(uri: Uri): String? = null
}
