/*
 * Sits under EncryptedPINBlockData. Its EncryptedContentData holds the ciphertext, and its
 * RecipientData leads to the KekData with the encrypted key.
 */
package stone.application.xml.classes;

/** Encrypted content and the key it was encrypted with. */
public class EnvelopedDataData {
    private EncryptedContentData encryptedContent;
    private RecipientData recipient;

    public EncryptedContentData getEncryptedContent() { return encryptedContent; }
    public void setEncryptedContent(EncryptedContentData value) { encryptedContent = value; }
    public RecipientData getRecipient() { return recipient; }
    public void setRecipient(RecipientData value) { recipient = value; }
}
