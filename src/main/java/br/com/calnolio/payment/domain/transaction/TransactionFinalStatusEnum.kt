package br.com.calnolio.payment.domain.transaction

import br.com.calnolio.payment.domain.datamodel.PaymentOnlineResult

enum class TransactionFinalStatusEnum(val status: Char) {
    APPROVED('0'),
    DENIED_BY_CARD('1'),
    DENIED_BY_HOST('2');

    companion object {
        /**
         * Deserialize '1' as [DENIED_BY_CARD],
         * '2' as [DENIED_BY_HOST]
         * and '0' as [APPROVED]
         */
        @Throws(NoSuchElementException::class)
        fun deserialize(output: String): TransactionFinalStatusEnum =
            TransactionFinalStatusEnum.values().first {
                // Only the first character is compared, so "0xyz" reads as APPROVED. An empty
                // string or an unknown first character throws NoSuchElementException.
                it.status == output.first()
            }

        /**
         * Convert status to return code integer
         */
        fun toResultCode(
            status: TransactionFinalStatusEnum?,
            onlineResultEnum: PaymentOnlineResult.OnlineResultEnum?,
            result: String?
        ): Int {
            // FAILED is checked first, so it yields -8 whatever the status or result.
            if (onlineResultEnum == PaymentOnlineResult.OnlineResultEnum.FAILED)
                return -8

            // Returning 0 needs both an APPROVED status and an APPROVED online result. An approved
            // status with any other online result falls through to the result string.
            if (status == APPROVED &&
                onlineResultEnum == PaymentOnlineResult.OnlineResultEnum.APPROVED
            ) return 0

            // A host denial or a card denial maps to a fixed code and ignores the result string.
            if (status == DENIED_BY_HOST)
                return -6

            if (status == DENIED_BY_CARD)
                return -7

            // Falls back to the host denial code when the result is not numeric
            return result?.toIntOrNull() ?: -6
        }
    }
}
