/*
 * End of the PIN path under RecipientData: the encrypted key as a String, and the
 * KekIdentificationData that names its derivation.
 */
package stone.application.xml.classes;

/** Key encryption key. */
public class KekData {
    private String encryptedKey;
    private KekIdentificationData kekIdentification;

    public String getEncryptedKey() { return encryptedKey; }
    public void setEncryptedKey(String value) { encryptedKey = value; }
    public KekIdentificationData getKekIdentification() { return kekIdentification; }
    public void setKekIdentification(KekIdentificationData value) { kekIdentification = value; }
}
