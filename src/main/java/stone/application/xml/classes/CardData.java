/*
 * Holds the card only as PlainCardData, read through getPlainCardData.
 */
package stone.application.xml.classes;

/** The card of a transaction. */
public class CardData {
    private PlainCardData plainCardData;

    public PlainCardData getPlainCardData() { return plainCardData; }
    public void setPlainCardData(PlainCardData value) { plainCardData = value; }
}
