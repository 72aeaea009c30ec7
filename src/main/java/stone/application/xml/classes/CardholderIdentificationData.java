/*
 * Wraps a single AuthenticationData, so the method and the PIN are read through getAuthentication.
 */
package stone.application.xml.classes;

/** How the cardholder is identified. */
public class CardholderIdentificationData {
    private AuthenticationData authentication;

    public AuthenticationData getAuthentication() { return authentication; }
    public void setAuthentication(AuthenticationData value) { authentication = value; }
}
