/*
 * The merchant's GenericIdentification, plus an address string kept as a public field without
 * accessors.
 */
package stone.application.xml.classes;

/** The merchant of a transaction. */
public class MerchantData {
    private GenericIdentification identification;
    public String address;

    public GenericIdentification getIdentification() { return identification; }
    public void setIdentification(GenericIdentification value) { identification = value; }
}
