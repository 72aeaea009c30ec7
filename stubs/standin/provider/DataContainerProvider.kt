// Replacement for the data container app's ContentProvider: keeps the SDK's transactions,
// merchants, authorizations, cancellations, invoices, reversal and probe records and the system
// config in SQLite, with the tables and columns the SDK's SQL, contracts and mappers use. It
// serves each app under the authority "<application id>.datacontainer".
package standin.provider

import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

class DataContainerProvider : SqliteProvider("datacontainer.db", SCHEMA, TABLES) {

    /** "transaction/complex/" runs the raw SQL sent as selection. */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor =
        if (uri.pathSegments.getOrNull(1) == "complex") helper.readableDatabase.rawQuery(selection!!, selectionArgs)
        else super.query(uri, projection, selection, selectionArgs, sortOrder)

    /**
     * "transaction/configure/" sets the transaction id sequence to SEQ. "<resource>/<id>" with no
     * selection updates that row.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        val id = uri.pathSegments.getOrNull(1)
        return when {
            id == "configure" -> helper.writableDatabase.run {
                delete("sqlite_sequence", "name = ?", arrayOf(table(uri)))
                insert("sqlite_sequence", null, ContentValues().apply {
                    put("name", table(uri))
                    put("seq", values!!.getAsLong("SEQ"))
                })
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

        private val SCHEMA = listOf(
            table(
                "transactions", "transaction", "amount", "itk", "order_id", "email_sent", "is_captured INTEGER",
                "pinpad_used", "instalment_count INTEGER", "instalment_type", "arqc", "date_time", "reference",
                "payment_business_model", "qr_code", "status", "stone_code", "sub_merchant_registered_identifier",
                "qualifier", "card_pan", "card_aid", "card_app_label", "card_account_balance", "card_cvm",
                "cardholder_name_extended", "cardholder_email", "cardholder_name", "card_transaction_type",
                "card_voucher_type", "card_entry_mode", "card_service_code", "card_brand_name", "card_brand INTEGER"
            ),
            table(
                "merchants", "merchant", "stone_code", "sak", "display_name", "short_name", "affiliation_key", "mcc",
                "tax_identification_type", "tax_identification_number", "currency_code", "email", "phone_number",
                "street", "number", "complement", "neighborhood", "zip_code", "city", "state", "available_brands",
                "legal_name"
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
