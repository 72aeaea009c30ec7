package br.com.calnolio.selvetix.datacontainer.api.report

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * ReportQrCodeQuery model: the QR code totals of one card brand
 */
@Parcelize
data class ReportQrCodeQuery(
    var totalApprovedBrand: Long = 0,
    var approvedValueBrand: Long = 0,
    var approvedTransactionsNumber: Long = 0,
    var cancelledValueBrand: Long = 0,
    var cancelledTransactionsNumber: Long = 0,
    var brandId: Int = 0,
    var brandName: String = ""
) : Parcelable

/**
 * ReportWalletQuery model: the totals of one wallet provider
 */
@Parcelize
data class ReportWalletQuery(
    var totalApproved: Long = 0,
    var approvedValue: Long = 0,
    var approvedTransactionsNumber: Long = 0,
    var cancelledValue: Long = 0,
    var cancelledTransactionsNumber: Long = 0,
    var walletProviderId: String = "",
    var walletProviderName: String = ""
) : Parcelable

/**
 * ReportSummaryEmergencyAidQuery model
 */
@Parcelize
@Deprecated("From now on the Emergency Aid term is forbidden. Use ReportSummaryQrCodeAidQuery instead.")
data class ReportSummaryEmergencyAidQuery(
    var totalApproved: Long = 0,
    var approvedValue: Long = 0,
    var approvedTransactionsNumber: Long = 0,
    var cancelledValue: Long = 0,
    var cancelledTransactionsNumber: Long = 0
) : Parcelable

/**
 * ReportSummaryQrCodeAidQuery model: the QR code totals of all brands
 */
@Parcelize
data class ReportSummaryQrCodeAidQuery(
    var totalApproved: Long = 0,
    var approvedValue: Long = 0,
    var approvedTransactionsNumber: Long = 0,
    var cancelledValue: Long = 0,
    var cancelledTransactionsNumber: Long = 0
) : Parcelable

/**
 * ReportSummaryWalletQuery model: the totals of all wallet providers
 */
@Parcelize
data class ReportSummaryWalletQuery(
    var totalApproved: Long = 0,
    var approvedValue: Long = 0,
    var approvedTransactionsNumber: Long = 0,
    var cancelledValue: Long = 0,
    var cancelledTransactionsNumber: Long = 0
) : Parcelable
