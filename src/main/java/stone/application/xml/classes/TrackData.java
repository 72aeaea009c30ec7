/*
 * One entry in the track list of PlainCardData: the track number as an int, 0 until set, and its
 * value as a String.
 */
package stone.application.xml.classes;

/** One magnetic track. */
public class TrackData {
    private int trackNumber;
    private String trackValue;

    public int getTrackNumber() { return trackNumber; }
    public void setTrackNumber(int value) { trackNumber = value; }
    public String getTrackValue() { return trackValue; }
    public void setTrackValue(String value) { trackValue = value; }
}
