package br.com.calnolio.selvetix.datacontainer.api.report

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * ReportEmergencyAidQuery model
 */
@Parcelize
@Deprecated("From now on the Emergency Aid term is forbidden. Use ReportQrCodeQuery instead.")
data class ReportEmergencyAidQuery(
    var totalApprovedBrand: Long = 0,
    var approvedValueBrand: Long = 0,
    var approvedTransactionsNumber: Long = 0,
    var cancelledValueBrand: Long = 0,
    var cancelledTransactionsNumber: Long = 0
) : Parcelable
