/*
 * Reused to identify the initiating party in Header, the merchant, and the device and its
 * component. It holds four strings.
 */
package stone.application.xml.classes;

/** Identification of a party or device. */
public class GenericIdentification {
    /**
     * Capitalised and public, yet it is also read and written through getIdentification and
     * setIdentification.
     */
    public String Identification;
    private String shortName;
    private String providerIdentification;
    private String serialNumber;

    public String getIdentification() { return Identification; }
    public void setIdentification(String value) { Identification = value; }
    public String getShortName() { return shortName; }
    public void setShortName(String value) { shortName = value; }
    public String getProviderIdentification() { return providerIdentification; }
    public void setProviderIdentification(String value) { providerIdentification = value; }
    public String getSerialNumber() { return serialNumber; }
    public void setSerialNumber(String value) { serialNumber = value; }
}
