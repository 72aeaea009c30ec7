// Replacement for the data container app's ContentProvider: keeps the SDK's transactions,
// merchants, authorizations, cancellations, invoices, reversal and probe records and the system
// config in SQLite, with the tables and columns the SDK's SQL, contracts and mappers use. It
// serves each app under the authority "<application id>.datacontainer". Its database is the
// app's Room database: a new one gets the version-14 schema and the app's migrations to 16, and
// authorizations and cancellations are written through the app's DAOs.
package standin.provider

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import androidx.room.Room
import br.com.calnolio.selvetix.datacontainer.data.authorization.AuthorizationEntity
import br.com.calnolio.selvetix.datacontainer.data.cancellation.CancellationEntity

class DataContainerProvider : SqliteProvider("datacontainer.db", SCHEMA, TABLES) {
    private lateinit var database: DataContainerDatabase

    /**
     * Queries run on the calling thread, main thread included, whereas a default Room database
     * rejects main-thread queries and uses its own background executor.
     */
    override fun openHelper(context: Context, name: String) =
        Room.databaseBuilder(context, DataContainerDatabase::class.java, name)
            .allowMainThreadQueries().setQueryExecutor { it.run() }.build()
            .also { database = it }.openHelper

    /** "transaction/complex/" runs the raw SQL sent as selection. */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor =
        if (uri.pathSegments.getOrNull(1) == "complex") helper.readableDatabase.query(selection!!, selectionArgs ?: emptyArray())
        else super.query(uri, projection, selection, selectionArgs, sortOrder)

    override fun insert(uri: Uri, values: ContentValues?): Uri = when (table(uri)) {
        "authorizations" -> ContentUris.withAppendedId(uri, database.authorizationDao().insert(
            AuthorizationEntity(
                transactionId = values!!.getAsLong("authorization_transaction_id"),
                atk = values.getAsString("authorization_atk"),
                amountAuthorized = values.getAsString("authorization_amount_authorized"),
                authorizationCode = values.getAsString("authorization_code"),
                dateTime = values.getAsString("authorization_date_time")
            )
        ))
        "cancellations" -> ContentUris.withAppendedId(uri, database.cancellationDao().insert(
            CancellationEntity(
                atk = values!!.getAsString("cancellation_atk"),
                amount = values.getAsString("cancellation_amount"),
                dateTime = values.getAsString("cancellation_date_time")
            )
        ))
        else -> super.insert(uri, values)
    }

    /**
     * "transaction/configure/" sets the transaction id sequence to SEQ. "<resource>/<id>" with no
     * selection updates that row.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        val id = uri.pathSegments.getOrNull(1)
        return when {
            id == "configure" -> helper.writableDatabase.run {
                execSQL("DELETE FROM sqlite_sequence WHERE name = ?", arrayOf(table(uri)))
                execSQL("INSERT INTO sqlite_sequence (name, seq) VALUES (?, ?)", arrayOf(table(uri), values!!.getAsLong("SEQ")))
                1
            }
            id != null && selection == null ->
                super.update(uri, values, "${uri.pathSegments[0]}_id = ?", arrayOf(id))
            else -> super.update(uri, values, selection, selectionArgs)
        }
    }

    companion object {
        private val TABLES = mapOf<String?, String>(
            "transaction" to "transactions", "merchant" to "merchants", "sub_merchant" to "subMerchants", "authorization" to "authorizations",
            "cancellation" to "cancellations", "invoice" to "invoices", "reversal_request" to "reversal_requests",
            "reversal_required" to "reversal_required", "probe_request" to "probe_requests",
            "probe_required" to "probe_required", "system_config" to "system_config"
        )

        private fun table(name: String, prefix: String, vararg columns: String) =
            "CREATE TABLE $name (${prefix}_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                columns.joinToString(", ") { if (' ' in it) "${prefix}_$it" else "${prefix}_$it TEXT" } + ")"

        /** The version-14 schema; the migrations add merchant_legal_name and transaction_qualifier. */
        internal val SCHEMA = listOf(
            table(
                "transactions", "transaction", "amount", "itk", "order_id", "email_sent", "is_captured INTEGER",
                "pinpad_used", "instalment_count INTEGER", "instalment_type", "arqc", "date_time", "reference",
                "payment_business_model", "qr_code", "status", "stone_code", "sub_merchant_registered_identifier",
                "card_pan", "card_aid", "card_app_label", "card_account_balance", "card_cvm",
                "cardholder_name_extended", "cardholder_email", "cardholder_name", "card_transaction_type",
                "card_voucher_type", "card_entry_mode", "card_service_code", "card_brand_name", "card_brand INTEGER"
            ),
            table(
                "merchants", "merchant", "stone_code", "sak", "display_name", "short_name", "affiliation_key", "mcc",
                "tax_identification_type", "tax_identification_number", "currency_code", "email", "phone_number",
                "street", "number", "complement", "neighborhood", "zip_code", "city", "state", "available_brands"
            ),
            table(
                "subMerchants", "sub_merchant", "stone_code", "tax_identification_number", "registered_identifier",
                "mcc", "complement", "city", "zip_code"
            ),
            table("authorizations", "authorization", "transaction_id INTEGER", "atk", "amount_authorized", "code", "date_time"),
            table("cancellations", "cancellation", "atk", "amount", "date_time"),
            "CREATE TABLE invoices (invoice_id INTEGER PRIMARY KEY AUTOINCREMENT, invoice_transaction_id INTEGER, " +
                listOf(
                    "invoice_payment_order_id", "invoice_payment_type", "invoice_amount", "invoice_currency",
                    "invoice_wallet_provider_id", "invoice_wallet_provider_name", "invoice_created_at",
                    "invoice_expires_at", "customer_accountholder_name", "customer_accountholder_number",
                    "customer_wallet_provider_id", "customer_wallet_provider_name", "instant_payment_id",
                    "instant_payment_amount", "instant_payment_fee", "instant_payment_created_at",
                    "instant_payment_approved_at", "instant_payment_refused_at"
                ).joinToString(", ") { "$it TEXT" } + ")",
            table("reversal_requests", "reversal_request", "transaction_id INTEGER", "status", "date_time"),
            table("reversal_required", "reversal_required", "transaction_id INTEGER", "transaction_state", "date_time", "operation_code INTEGER"),
            table("probe_requests", "probe_request", "transaction_id INTEGER", "status", "date_time"),
            table("probe_required", "probe_required", "transaction_id INTEGER", "transaction_state", "date_time", "operation_code INTEGER"),
            table("system_config", "system_config", "environment")
        )
    }
}
