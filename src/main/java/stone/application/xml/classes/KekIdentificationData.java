/*
 * Holds one string, the derivation identification, and is reached through KekData.
 */
package stone.application.xml.classes;

/** Identification of a key encryption key. */
public class KekIdentificationData {
    private String derivationIdentification;

    public String getDerivationIdentification() { return derivationIdentification; }
    public void setDerivationIdentification(String value) { derivationIdentification = value; }
}
