/*
 * Room migration from schema version 15 to 16 that adds a qualifier column to transactions and
 * indexes it, with trace logging around the change.
 */
package br.com.calnolio.selvetix.datacontainer.data.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import org.slf4j.LoggerFactory

class Migration15To16 : Migration(START_VERSION, END_VERSION) {
    override fun migrate(database: SupportSQLiteDatabase) {
        logger.trace("migrate(database={})", database)
        // The column is nullable, so existing rows hold NULL and no default is needed.
        database.execSQL("ALTER TABLE `transactions` ADD COLUMN `transaction_qualifier` TEXT NULL;")
        // IF NOT EXISTS keeps this statement from failing when an index with this name already
        // exists.
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_transactions_transaction_qualifier'` ON `transactions` (`transaction_qualifier`);")
        logger.trace("migrate")
    }

    companion object {
        private val logger = LoggerFactory.getLogger("Migration15To16")
        private const val START_VERSION = 15
        private const val END_VERSION = START_VERSION + 1
    }
}
