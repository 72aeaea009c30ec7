/*
 * Implements ProbeApi over the shared ContentProviderResolver with two paths: probe_request/ logs
 * each probe attempt with its outcome, and probe_required/ marks a transaction that needs a probe.
 * Saves are inserts, and reading takes the first probe_required row for a transaction id.
 */
package br.com.calnolio.selvetix.datacontainer.api.probe.resolver

import android.content.ContentValues
import br.com.calnolio.selvetix.datacontainer.api.filter.Filter
import br.com.calnolio.selvetix.datacontainer.api.probe.ProbeApi
import br.com.calnolio.selvetix.datacontainer.api.probe.ProbeRequest
import br.com.calnolio.selvetix.datacontainer.api.probe.ProbeRequired
import br.com.calnolio.selvetix.datacontainer.api.resolver.ContentProviderResolver
import br.com.calnolio.selvetix.datacontainer.api.resolver.format
import br.com.calnolio.selvetix.datacontainer.api.resolver.toDate

class ProbeDataResolver(private val contentProviderResolver: ContentProviderResolver) : ProbeApi {
    override fun saveProbeRequest(request: ProbeRequest) =
        contentProviderResolver.insert("probe_request/", request) {
            ContentValues().apply {
                put("probe_request_transaction_id", it.idTransaction)
                // Stored by enum name, SUCCESS or ERROR.
                put("probe_request_status", it.status.name)
                put("probe_request_date_time", it.transactionDate.format())
            }
        }

    /**
     * Each call inserts and never updates; if the provider keeps repeated rows for a transaction,
     * getProbeRequired returns only the first.
     */
    override fun enableProbe(required: ProbeRequired) =
        contentProviderResolver.insert("probe_required/", required) {
            ContentValues().apply {
                put("probe_required_transaction_id", it.idTransaction)
                put("probe_required_transaction_state", it.transactionState)
                put("probe_required_date_time", it.date.format())
                put("probe_required_operation_code", it.operationCode)
            }
        }

    /**
     * The Long id is bound as text, for example 7 as "7". The stored date text is parsed with
     * toDate, and null comes back when no row matches.
     */
    override fun getProbeRequired(transactionId: Long) = contentProviderResolver.query(
        "probe_required/", Filter(selection = "probe_required_transaction_id = ?", selectionArgs = arrayOf("$transactionId"))
    ) { c ->
        ProbeRequired(
            c.getInt(c.getColumnIndexOrThrow("probe_required_transaction_id")),
            c.getString(c.getColumnIndexOrThrow("probe_required_transaction_state")),
            c.getString(c.getColumnIndexOrThrow("probe_required_date_time")).toDate(),
            c.getInt(c.getColumnIndexOrThrow("probe_required_operation_code"))
        )
    }.firstOrNull()
}
