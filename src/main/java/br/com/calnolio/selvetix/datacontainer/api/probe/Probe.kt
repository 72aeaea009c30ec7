package br.com.calnolio.selvetix.datacontainer.api.probe

import java.util.Date

/** Transaction idTransaction needs a probe, for operationCode, since it was left in transactionState. */
data class ProbeRequired(val idTransaction: Int, val transactionState: String, val date: Date, val operationCode: Int)

/** One probe tried for transaction idTransaction, and how it ended. */
data class ProbeRequest(val idTransaction: Int, val status: Status, val transactionDate: Date) {
    /**
     * Stored by name in probe_request_status.
     */
    enum class Status { SUCCESS, ERROR }
}

/**
 * Probe rows are only inserted; getProbeRequired gives the first row for a transaction, or null.
 */
interface ProbeApi {
    fun saveProbeRequest(request: ProbeRequest): Long
    fun enableProbe(required: ProbeRequired): Long
    fun getProbeRequired(transactionId: Long): ProbeRequired?
}
