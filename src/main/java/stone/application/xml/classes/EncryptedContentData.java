/*
 * Holds the encrypted data as one String for EnvelopedDataData.
 */
package stone.application.xml.classes;

/** Encrypted content. */
public class EncryptedContentData {
    private String encryptedData;

    public String getEncryptedData() { return encryptedData; }
    public void setEncryptedData(String value) { encryptedData = value; }
}
