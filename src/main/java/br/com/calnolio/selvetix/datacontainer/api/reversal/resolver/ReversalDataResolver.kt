/*
 * Stores and reads reversal records through the content provider resolver, implementing
 * ReversalApi. Each save turns its model into ContentValues keyed by the data container's column
 * names and inserts it under its resource path. The lookup queries reversal_required rows by
 * transaction id and maps the cursor row back into a ReversalRequired.
 */
package br.com.calnolio.selvetix.datacontainer.api.reversal.resolver

import android.content.ContentValues
import br.com.calnolio.selvetix.datacontainer.api.filter.Filter
import br.com.calnolio.selvetix.datacontainer.api.reversal.ReversalApi
import br.com.calnolio.selvetix.datacontainer.api.reversal.ReversalRequest
import br.com.calnolio.selvetix.datacontainer.api.reversal.ReversalRequired
import br.com.calnolio.selvetix.datacontainer.api.resolver.ContentProviderResolver
import br.com.calnolio.selvetix.datacontainer.api.resolver.format
import br.com.calnolio.selvetix.datacontainer.api.resolver.toDate

class ReversalDataResolver(private val contentProviderResolver: ContentProviderResolver) : ReversalApi {
    override fun saveReversalRequest(request: ReversalRequest) =
        contentProviderResolver.insert("reversal_request/", request) {
            ContentValues().apply {
                put("reversal_request_transaction_id", it.idTransaction)
                // The status is stored as its enum name, so the text SUCCESS or ERROR.
                put("reversal_request_status", it.status.name)
                put("reversal_request_date_time", it.transactionDate.format())
            }
        }

    override fun enableReversal(required: ReversalRequired) =
        contentProviderResolver.insert("reversal_required/", required) {
            ContentValues().apply {
                put("reversal_required_transaction_id", it.idTransaction)
                put("reversal_required_transaction_state", it.transactionState)
                // The date is written with format() so getReversalRequired can parse it back with
                // toDate; text in any other form would make that parse throw.
                put("reversal_required_date_time", it.date.format())
                put("reversal_required_operation_code", it.operationCode)
            }
        }

    /**
     * The Long id goes in as a bound text argument, so 42 becomes "42"; only the first row the
     * cursor yields is returned, and null when no row matches.
     */
    override fun getReversalRequired(transactionId: Long) = contentProviderResolver.query(
        "reversal_required/", Filter(selection = "reversal_required_transaction_id = ?", selectionArgs = arrayOf("$transactionId"))
    ) { c ->
        ReversalRequired(
            c.getInt(c.getColumnIndexOrThrow("reversal_required_transaction_id")),
            c.getString(c.getColumnIndexOrThrow("reversal_required_transaction_state")),
            c.getString(c.getColumnIndexOrThrow("reversal_required_date_time")).toDate(),
            c.getInt(c.getColumnIndexOrThrow("reversal_required_operation_code"))
        )
    }.firstOrNull()
}
