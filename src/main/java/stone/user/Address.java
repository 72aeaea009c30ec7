/*
 * A plain mutable holder for a merchant's address, with one getter and one setter per field and no
 * checks; every field is null until it is set.
 */
package stone.user;

/**
 * Merchant address as the SDK keeps it; the state goes in distric.
 */
public class Address {

    /**
     * Street and door number are kept as separate strings, and nothing here joins or checks them.
     */
    private String street;
    private String doorNumber;
    private String neighborhood;
    private String city;
    private String distric;

    public String getStreet() { return street; }

    public void setStreet(String street) { this.street = street; }

    public String getDoorNumber() { return doorNumber; }

    public void setDoorNumber(String doorNumber) { this.doorNumber = doorNumber; }

    public String getNeighborhood() { return neighborhood; }

    public void setNeighborhood(String neighborhood) { this.neighborhood = neighborhood; }

    public String getCity() { return city; }

    public void setCity(String city) { this.city = city; }

    public String getDistric() { return distric; }

    public void setDistric(String distric) { this.distric = distric; }


}
