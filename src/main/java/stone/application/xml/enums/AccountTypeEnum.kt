package stone.application.xml.enums

/** Account debited by a card payment. */
enum class AccountTypeEnum {
    /**
     * Constant names are used as they stand.
     */
    Checking,
    CreditCard
}
