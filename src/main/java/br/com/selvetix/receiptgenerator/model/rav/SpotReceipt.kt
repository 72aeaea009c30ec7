package br.com.selvetix.receiptgenerator.model.rav

/** A spot (RAV) request receipt. */
data class SpotReceipt(
    val merchantName: String?,
    val stoneCode: String?,
    val dateRequest: String?,
    val taxIdentification: String?,
    val lastStatus: String?,
    val lastAmount: String?,
    val rateLabel: String?,
    val rateAmount: String?,
    val messageRequest: String?,
    val amountRequest: String?,
    val dateReceivement: String?
)
