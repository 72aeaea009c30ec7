/*
 * Part of ContextData: the card reading mode from PoiCardDataReadingCodeEnum, the channel from
 * TransactionChannelCodeEnum and a fallback flag.
 */
package stone.application.xml.classes;

/** How the card was read and over which channel. */
public class PaymentContextData {
    private stone.application.xml.enums.PoiCardDataReadingCodeEnum cardDataEntryMode;
    private stone.application.xml.enums.TransactionChannelCodeEnum transactionChannel;
    /**
     * A boxed Boolean, so it has three states: true, false, and null when never set. Unboxing null
     * into a boolean throws a NullPointerException.
     */
    private Boolean fallbackIndicator;

    public stone.application.xml.enums.PoiCardDataReadingCodeEnum getCardDataEntryMode() { return cardDataEntryMode; }
    public void setCardDataEntryMode(stone.application.xml.enums.PoiCardDataReadingCodeEnum value) { cardDataEntryMode = value; }
    public stone.application.xml.enums.TransactionChannelCodeEnum getTransactionChannel() { return transactionChannel; }
    public void setTransactionChannel(stone.application.xml.enums.TransactionChannelCodeEnum value) { transactionChannel = value; }
    public Boolean getFallbackIndicator() { return fallbackIndicator; }
    public void setFallbackIndicator(Boolean value) { fallbackIndicator = value; }
}
