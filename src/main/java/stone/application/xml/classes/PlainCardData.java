/*
 * The card in clear for CardData: PAN, expiry date, sequence number, any magnetic tracks and an
 * optional security code.
 */
package stone.application.xml.classes;

/** Card data in clear. */
public class PlainCardData {
    private String pan;
    private String expiryDate;
    private String cardSequenceNumber;
    /**
     * Created empty and final, with no setter. Tracks are added to the list that getTrackData
     * returns, which is this same list.
     */
    private final java.util.List<TrackData> trackData = new java.util.ArrayList<>();
    private CardSecurityCodeData cardSecurityCode;

    public String getPan() { return pan; }
    public void setPan(String value) { pan = value; }
    public String getExpiryDate() { return expiryDate; }
    public void setExpiryDate(String value) { expiryDate = value; }
    public String getCardSequenceNumber() { return cardSequenceNumber; }
    public void setCardSequenceNumber(String value) { cardSequenceNumber = value; }
    public java.util.List<TrackData> getTrackData() { return trackData; }
    public CardSecurityCodeData getCardSecurityCode() { return cardSecurityCode; }
    public void setCardSecurityCode(CardSecurityCodeData value) { cardSecurityCode = value; }
}
