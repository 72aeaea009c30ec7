/*
 * Environment shared by the authorisation, completion and cancellation bodies: the card
 * (CardData), how the cardholder is identified, the merchant and the device (PoiData). Each is
 * null until set.
 */
package stone.application.xml.classes;

/** Card, cardholder, merchant and point of interaction of a transaction. */
public class Enviroment {
    private CardData card;
    /**
     * Leads to the authentication method and the online PIN.
     */
    private CardholderIdentificationData cardholderIdentification;
    private MerchantData merchant;
    private PoiData poi;

    public CardData getCard() { return card; }
    public void setCard(CardData value) { card = value; }
    public CardholderIdentificationData getCardholderIdentification() { return cardholderIdentification; }
    public void setCardholderIdentification(CardholderIdentificationData value) { cardholderIdentification = value; }
    public MerchantData getMerchant() { return merchant; }
    public void setMerchant(MerchantData value) { merchant = value; }
    public PoiData getPoi() { return poi; }
    public void setPoi(PoiData value) { poi = value; }
}
