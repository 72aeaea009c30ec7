/*
 * Pairs an AuthenticationMethodCodeEnum value with the online PIN. The PIN path runs from
 * CardholderOnLinePINData to EncryptedPINBlockData to EnvelopedDataData, which holds the encrypted
 * content and the recipient key.
 */
package stone.application.xml.classes;

/** Cardholder authentication method and its PIN. */
public class AuthenticationData {
    private stone.application.xml.enums.AuthenticationMethodCodeEnum authenticationMethod;
    private CardholderOnLinePINData cardholderOnLinePIN;

    public stone.application.xml.enums.AuthenticationMethodCodeEnum getAuthenticationMethod() { return authenticationMethod; }
    public void setAuthenticationMethod(stone.application.xml.enums.AuthenticationMethodCodeEnum value) { authenticationMethod = value; }
    public CardholderOnLinePINData getCardholderOnLinePIN() { return cardholderOnLinePIN; }
    public void setCardholderOnLinePIN(CardholderOnLinePINData value) { cardholderOnLinePIN = value; }
}
