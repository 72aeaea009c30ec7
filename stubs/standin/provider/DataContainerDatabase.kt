// Replacement for the data container app's Room database, which its build would generate: the
// app's DAOs over the data container tables.
package standin.provider

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import br.com.calnolio.selvetix.datacontainer.data.authorization.AuthorizationDao
import br.com.calnolio.selvetix.datacontainer.data.authorization.AuthorizationDao_Impl
import br.com.calnolio.selvetix.datacontainer.data.cancellation.CancellationDao
import br.com.calnolio.selvetix.datacontainer.data.cancellation.CancellationDao_Impl
import br.com.calnolio.selvetix.datacontainer.data.migration.Migration14To15
import br.com.calnolio.selvetix.datacontainer.data.migration.Migration15To16

abstract class DataContainerDatabase : RoomDatabase() {
    abstract fun authorizationDao(): AuthorizationDao
    abstract fun cancellationDao(): CancellationDao
}

/** Found by Room under this name. A new database gets the version-14 schema, then the migrations. */
@Suppress("ClassName")
class DataContainerDatabase_Impl : DataContainerDatabase() {
    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper =
        config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(
                object : SupportSQLiteOpenHelper.Callback(16) {
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        DataContainerProvider.SCHEMA.forEach(db::execSQL)
                        Migration14To15().migrate(db)
                        Migration15To16().migrate(db)
                    }

                    // Upgrades do nothing and no identity hash is written or checked, unlike a
                    // Room-generated database, which runs migrations on upgrade and validates the
                    // schema when opened.
                    override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
                }
            ).build()
        )

    override fun createInvalidationTracker() = InvalidationTracker(this, "authorizations", "cancellations")

    override fun clearAllTables() = openHelper.writableDatabase.run {
        execSQL("DELETE FROM authorizations")
        execSQL("DELETE FROM cancellations")
    }

    override fun authorizationDao(): AuthorizationDao = AuthorizationDao_Impl(this)
    override fun cancellationDao(): CancellationDao = CancellationDao_Impl(this)
}
