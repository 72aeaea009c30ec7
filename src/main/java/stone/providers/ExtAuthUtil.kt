package stone.providers

import br.com.calnolio.payment.domain.datamodel.PaymentOnlineResult.OnlineResultEnum
import stone.application.enums.TransactionStatusEnum

/** The card is told APPROVED for an approved transaction, DENIED for a declined one, else FAILED. */
fun TransactionStatusEnum.toOnlineResultEnum(): OnlineResultEnum = when (this) {
    TransactionStatusEnum.APPROVED -> OnlineResultEnum.APPROVED
    TransactionStatusEnum.DECLINED, TransactionStatusEnum.REJECTED -> OnlineResultEnum.DENIED
    else -> OnlineResultEnum.FAILED
}

/** The authorisation code as the card gets it; none becomes empty. */
fun String?.toPaymentOnlineResultAuthCode(): String = this ?: ""
