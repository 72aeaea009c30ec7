/*
 * A PIN block given as a content type from ContentTypeEnum, plus the EnvelopedDataData that holds
 * the encrypted content and the key to it.
 */
package stone.application.xml.classes;

/** An encrypted PIN block. */
public class EncryptedPINBlockData {
    private stone.application.xml.enums.ContentTypeEnum contentType;
    private EnvelopedDataData envelopedData;

    public stone.application.xml.enums.ContentTypeEnum getContentType() { return contentType; }
    public void setContentType(stone.application.xml.enums.ContentTypeEnum value) { contentType = value; }
    public EnvelopedDataData getEnvelopedData() { return envelopedData; }
    public void setEnvelopedData(EnvelopedDataData value) { envelopedData = value; }
}
