package stone.utils

import stone.application.enums.TransactionStatusEnum
import stone.application.xml.enums.ResponseCodeEnum

object TransactionParseUtil {
    /** The transaction's status from the authoriser's response code, with its action code. */
    fun getTransactionStatusAndCommandActionCode(responseCode: ResponseCodeEnum, actionCode: String): Pair<TransactionStatusEnum, String> =
        when (responseCode) {
            ResponseCodeEnum.Approved -> TransactionStatusEnum.APPROVED
            ResponseCodeEnum.Declined -> TransactionStatusEnum.DECLINED
            ResponseCodeEnum.TechnicalError -> TransactionStatusEnum.TECHNICAL_ERROR
        } to actionCode
}
