package stone.application.xml.classes;

/** The card security code (CVV). */
public class CardSecurityCodeData {
    /**
     * Kept as text, so leading zeros survive.
     */
    private String cscValue;

    public String getCscValue() { return cscValue; }
    public void setCscValue(String value) { cscValue = value; }
}
