/*
 * A mutable record of one activated merchant: its keys, name, password, document, currency,
 * address and device. Getters and setters pass references straight through with no checks or
 * copies, so an Address or UserPhone handed in or out is shared with the caller.
 * Stone.getUserBySak finds one of these in the session by its sale affiliation key.
 */
package stone.user;

/**
 * An activated merchant (stone code) on this device.
 */
public class UserModel {
    /**
     * This constant is a currency code, but currencyCode is not set from it here, so it stays null
     * until a caller sets it.
     */
    public static final String CURRENCY_CODE_DEFAULT = "986";

    private String stoneCode;
    private String saleAffiliationKey;
    private String affiliationKey;
    private String merchantName;
    private String merchantPassword;
    private String merchantDocumentNumber;
    private String currencyCode;
    /**
     * Address and device start as empty objects, so their getters return non-null values until a
     * setter replaces them, and a setter may pass null.
     */
    private Address merchantAddress = new Address();
    private UserPhone userPhone = new UserPhone();

    public String getStoneCode() { return stoneCode; }

    public void setStoneCode(String stoneCode) { this.stoneCode = stoneCode; }

    public String getSaleAffiliationKey() { return saleAffiliationKey; }

    public void setSaleAffiliationKey(String saleAffiliationKey) { this.saleAffiliationKey = saleAffiliationKey; }

    public String getAffiliationKey() { return affiliationKey; }

    public void setAffiliationKey(String affiliationKey) { this.affiliationKey = affiliationKey; }

    public String getMerchantName() { return merchantName; }

    public void setMerchantName(String merchantName) { this.merchantName = merchantName; }

    public String getMerchantPassword() { return merchantPassword; }

    public void setMerchantPassword(String merchantPassword) { this.merchantPassword = merchantPassword; }

    public String getMerchantDocumentNumber() { return merchantDocumentNumber; }

    public void setMerchantDocumentNumber(String merchantDocumentNumber) { this.merchantDocumentNumber = merchantDocumentNumber; }

    public String getCurrencyCode() { return currencyCode; }

    public void setCurrencyCode(String currencyCode) { this.currencyCode = currencyCode; }

    public Address getMerchantAddress() { return merchantAddress; }

    /**
     * The reference is stored as given, so later changes to that Address show through this model.
     */
    public void setMerchantAddress(Address merchantAddress) { this.merchantAddress = merchantAddress; }

    public UserPhone getUserPhone() { return userPhone; }

    public void setUserPhone(UserPhone userPhone) { this.userPhone = userPhone; }

    /** The device the merchant was activated on. */
    public static class UserPhone {
        private String merchantAndroidVersion;
        private String merchantPhoneFactory;
        private String merchantPhoneModel;

        public String getMerchantAndroidVersion() { return merchantAndroidVersion; }

        public void setMerchantAndroidVersion(String v) { merchantAndroidVersion = v; }

        public String getMerchantPhoneFactory() { return merchantPhoneFactory; }

        public void setMerchantPhoneFactory(String v) { merchantPhoneFactory = v; }

        public String getMerchantPhoneModel() { return merchantPhoneModel; }

        public void setMerchantPhoneModel(String v) { merchantPhoneModel = v; }
    }

}
