package stone.providers

import br.com.calnolio.payment.domain.datamodel.PaymentOnlineResult.OnlineResultEnum
import br.com.calnolio.sdk.android.auth.payment.domain.model.response.AuthTransactionStatus
import stone.application.enums.TransactionStatusEnum
import stone.application.xml.enums.ResponseCodeEnum

/** The card is told APPROVED for an approved transaction, DENIED for a declined one, else FAILED. */
fun TransactionStatusEnum.toOnlineResultEnum(): OnlineResultEnum = when (this) {
    // The when has no exhaustive match, so the else branch catches any status added later.
    TransactionStatusEnum.APPROVED -> OnlineResultEnum.APPROVED
    // A rejection is reported to the card as a denial, the same as a decline.
    TransactionStatusEnum.DECLINED, TransactionStatusEnum.REJECTED -> OnlineResultEnum.DENIED
    else -> OnlineResultEnum.FAILED
}

/** The authorisation code as the card gets it; none becomes empty. */
fun String?.toPaymentOnlineResultAuthCode(): String = this ?: ""

/** The authoriser's status as the SDK's response code; no response tag counts as a technical error. */
fun AuthTransactionStatus.toResponseCodeEnum(): ResponseCodeEnum = when (this) {
    // This when has no else, so a new AuthTransactionStatus constant stops compilation here until
    // it is mapped.
    AuthTransactionStatus.APPROVED -> ResponseCodeEnum.Approved
    AuthTransactionStatus.DECLINED -> ResponseCodeEnum.Declined
    // A missing response tag is not treated as a decline.
    AuthTransactionStatus.TECHNICAL_ERROR, AuthTransactionStatus.NO_RSPN_TAG -> ResponseCodeEnum.TechnicalError
}
