/*
 * Defines the three transaction statuses, each keyed by one character, and parses a status string
 * by its first character alone.
 */
package br.com.calnolio.payment.domain.transaction

enum class TransactionStatusEnum(val status: Char) {
    APPROVED('0'),
    DENIED('1'),
    ONLINE('2');

    companion object {
        /**
         * Deserialize '1' as [DENIED],
         * '2' as [ONLINE]
         * and '0' as [APPROVED]
         */
        @Throws(NoSuchElementException::class)
        fun deserialize(output: String?): TransactionStatusEnum {
            // A null input gives ONLINE instead of throwing; an empty string throws from first(),
            // as does a first character that matches no status.
            if (output != null) {
                return TransactionStatusEnum.values().first {
                    it.status == output.first()
                }
            }

            return ONLINE
        }
    }
}
