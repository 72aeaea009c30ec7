/*
 * One step on the path from AuthenticationData down to the EncryptedPINBlockData.
 */
package stone.application.xml.classes;

/** PIN to verify online. */
public class CardholderOnLinePINData {
    private EncryptedPINBlockData encryptedPINBlock;

    public EncryptedPINBlockData getEncryptedPINBlock() { return encryptedPINBlock; }
    public void setEncryptedPINBlock(EncryptedPINBlockData value) { encryptedPINBlock = value; }
}
