/*
 * Builds the single CREATE TABLE statement from two name lists: one becomes TEXT columns and the
 * other INTEGER columns, placed after an autoincrement id and before a BLOB signature column.
 */
package stone.database.transaction

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The SDK's own transaction table, transaction_base, with the columns InternalTransactionDAO
 * writes; enums are stored by ordinal.
 */
class TransactionSQLiteHelper(context: Context) : SQLiteOpenHelper(context, "transactions.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // Amounts, dates, times and keys are kept as text; the join yields "amount TEXT,
        // request_id TEXT, ...".
        val text = listOf(
            "amount", "request_id", "email_client", "time_to_pass", "itk", "atk", "holder_number", "holder_name",
            "action_code", "date", "time", "aid", "arcq", "pinpad_used", "authorization_code", "icc_related_data",
            "transaction_reference", "sale_key", "cne", "cvm", "balance", "service_code",
            "sub_merchant_category_code", "sub_merchant_address", "short_name", "sub_merchant_city",
            "sub_merchant_postal_address", "sub_merchant_registered_id", "sub_merchant_tax_id_number",
            "cancellation_date", "app_label", "external_id"
        ).joinToString(", ") { "$it TEXT" }
        // These columns hold flags and enum ordinals; the join yields "capture INTEGER, entry_mode
        // INTEGER, ...".
        val numbers = listOf(
            "capture", "entry_mode", "card_brand", "instalment_type", "type_of_transaction", "status",
            "number_of_instalment"
        ).joinToString(", ") { "$it INTEGER" }
        db.execSQL("CREATE TABLE transaction_base (id INTEGER PRIMARY KEY AUTOINCREMENT, $text, $numbers, signature BLOB)")
    }

    /**
     * There is no migration, so adding a column needs both a new version number and upgrade steps
     * here.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
}
