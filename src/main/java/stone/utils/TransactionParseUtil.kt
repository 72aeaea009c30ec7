package stone.utils

import stone.application.enums.TransactionStatusEnum
import stone.application.xml.enums.ResponseCodeEnum

object TransactionParseUtil {
    /** The acquirer's answer as a transaction status, with its reason as the action code. */
    @JvmStatic
    fun getTransactionStatusAndCommandActionCode(
        responseCode: ResponseCodeEnum,
        reason: String
    ): Pair<TransactionStatusEnum, String> = when (responseCode) {
        // The when must cover every response code, so a new code will not compile until it is
        // mapped here. The reason passes through unchanged.
        ResponseCodeEnum.Approved -> TransactionStatusEnum.APPROVED
        ResponseCodeEnum.Declined -> TransactionStatusEnum.DECLINED
        ResponseCodeEnum.TechnicalError -> TransactionStatusEnum.TECHNICAL_ERROR
    } to reason
}
