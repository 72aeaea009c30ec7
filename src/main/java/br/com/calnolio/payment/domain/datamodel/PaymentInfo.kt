package br.com.calnolio.payment.domain.datamodel

import br.com.calnolio.payment.domain.enums.AuthMethodEnum
import br.com.calnolio.payment.domain.enums.TransTypeEnum

/** What the payment flow sends for authorization: the card as read and the cardholder's PIN. */
data class PaymentInfo(
    val amount: Long,
    val transactionType: TransTypeEnum?,
    val cardEntryMode: CardInfo.CaptureModeEnum?,
    val cardPan: String,
    val cardHolderName: String? = null,
    val cardExpireDate: String? = null,
    val cardSequenceNumber: String? = null,
    val cardTrack1Data: String? = null,
    val cardTrack2Data: String? = null,
    val cardTrack3Data: String? = null,
    val iccRelatedData: String? = null,
    val encryptedPin: String? = null,
    val ksn: String? = null,
    val authMethodEnum: AuthMethodEnum = AuthMethodEnum.NONE,
    val installmentsCount: Int = 1,
    val installmentsType: String? = null,
    val cvv: String? = null
) {
    /**
     * PICC_MAG and MAG count as not ICC, as does a null mode.
     */
    val isIccCard: Boolean get() = cardEntryMode == CardInfo.CaptureModeEnum.ICC || cardEntryMode == CardInfo.CaptureModeEnum.PICC
}

/** Number of instalments and whether they bear interest. */
class Installment {
    /**
     * The defaults, one payment without interest, go online as installment type NONE.
     */
    var count: Int = 1
    var isWithInterest: Boolean = false
}

/** The card application the payment runs with. */
data class TransAppSelectedInfo(
    val aid: String,
    val cardAppLabel: String,
    val brandName: String,
    val brandId: Int,
    val transactionTypeInfo: TransactionTypeInfo
) {
    data class TransactionTypeInfo(val transTypeEnum: br.com.calnolio.payment.domain.enums.TransTypeEnum)
}
