package stone.application.xml.classes;

/** Sale context: the sponsored (sub) merchant. */
public class SaleContextData {
    /**
     * Public with no accessors. It is null until assigned.
     */
    public SponsoredMerchant sponsoredMerchant;
}
