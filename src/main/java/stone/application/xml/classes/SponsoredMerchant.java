package stone.application.xml.classes;

/** A sub merchant of a payment facilitator. */
public class SponsoredMerchant {
    /**
     * Every field is public with no accessors, and each is null until assigned.
     */
    public String city;
    public String postalAddress;
    public String streetName;
    public String registeredIdentifier;
    public String taxIdentificationNumber;
}
