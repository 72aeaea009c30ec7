package br.com.calnolio.selvetix.datacontainer.api.report

import android.os.Parcelable

import br.com.calnolio.selvetix.datacontainer.api.transaction.TransactionType

import kotlinx.parcelize.Parcelize

/**
 * ReportDataQuery model
 */
@Parcelize
data class ReportDataQuery(
    var totalApprovedBrand: Long = 0,
    var approvedValueBrand: Long = 0,
    var approvedTransactionsNumber: Long = 0,
    var cancelledValueBrand: Long = 0,
    var cancelledTransactionsNumber: Long = 0,
    var brandId: Int = 0,
    var brandName: String = "",
    var transactionType: TransactionType? = null,
    var qualifier: String? = null
) : Parcelable
