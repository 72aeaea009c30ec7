/*
 * Room migration from schema version 14 to 15 that adds one text column to merchants, with trace
 * logging around it.
 */
package br.com.calnolio.selvetix.datacontainer.data.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import org.slf4j.LoggerFactory

class Migration14To15 : Migration(START_VERSION, END_VERSION) {
    override fun migrate(database: SupportSQLiteDatabase) {
        logger.trace("migrate(database={})", database)
        // SQLite accepts an added NOT NULL column only with a non-null default, so existing rows
        // get an empty string.
        database.execSQL("ALTER TABLE `merchants` ADD COLUMN `merchant_legal_name` TEXT NOT NULL DEFAULT ''")
        logger.trace("migrate")
    }

    companion object {
        private val logger = LoggerFactory.getLogger("Migration14To15")
        private const val START_VERSION = 14
        private const val END_VERSION = START_VERSION + 1
    }
}
