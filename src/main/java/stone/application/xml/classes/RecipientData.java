/*
 * Step on the PIN path between EnvelopedDataData and KekData.
 */
package stone.application.xml.classes;

/** The recipient's key. */
public class RecipientData {
    private KekData kek;

    public KekData getKek() { return kek; }
    public void setKek(KekData value) { kek = value; }
}
