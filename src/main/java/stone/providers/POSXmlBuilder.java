/*
 * Builds an AcceptorAuthorisationRequest for card authorisation by merging data read from the card
 * (PaymentInfo) with merchant and transaction settings (TransactionObject).
 * createAuthorisationRequest fills four sections in turn: the header with the initiating party,
 * the payment and sale context, the environment (card, cardholder verification, merchant, POI
 * device), and the transaction with amount, instalments and identifiers. Private helpers turn card
 * entry mode, transaction type, instalment type and expiry date into the request's own enums and
 * formats. Each call stamps the current date-time and a new random transaction reference, so two
 * calls with the same inputs never produce identical requests.
 */
package stone.providers;

import android.os.Build;

import br.com.calnolio.payment.domain.datamodel.CardInfo;
import br.com.calnolio.payment.domain.datamodel.PaymentInfo;
import br.com.calnolio.payment.domain.enums.TransTypeEnum;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import stone.application.xml.classes.AcceptorAuthorisationRequest;
import stone.application.xml.classes.AcceptorAuthorisationRequestData;
import stone.application.xml.classes.AuthorisationRequestData;
import stone.application.xml.classes.CardData;
import stone.application.xml.classes.ContextData;
import stone.application.xml.classes.Enviroment;
import stone.application.xml.classes.GenericIdentification;
import stone.application.xml.classes.Header;
import stone.application.xml.classes.MerchantData;
import stone.application.xml.classes.PaymentContextData;
import stone.application.xml.classes.PlainCardData;
import stone.application.xml.classes.PoiData;
import stone.application.xml.classes.RecurringTransactionData;
import stone.application.xml.classes.SaleContextData;
import stone.application.xml.classes.SponsoredMerchant;
import stone.application.xml.classes.TransactionData;
import stone.application.xml.classes.TransactionDetailsData;
import stone.application.xml.classes.TransactionIdentificationData;
import stone.application.xml.enums.AccountTypeEnum;
import stone.application.xml.enums.InstalmentTypeEnum;
import stone.application.xml.enums.MessageFunctionCodeEnum;
import stone.application.xml.enums.PoiCardDataReadingCodeEnum;
import stone.controllers.ContactlessSwitchInterfaceController;
import stone.database.transaction.TransactionObject;
import stone.utils.Stone;
import stone.utils.pal.PalTransactionParser;

public class POSXmlBuilder extends XmlBuilder {

    /**
     * Upper bound on the initiating party's short name length; longer names are cut to this many
     * characters.
     */
    static final int MAX_SHORTNAME_SIZE = 35;

    /**
     * Create the AuthorizationRequest instance
     *
     * @param shortName shortname to identify the authrisation request
     * @param identification identification to identify the authrisation request
     * @param paymentInfo data object with all the informations necessary to create a authorization
     *         request
     * @param transactionObject object with all the informations necessary to create a authorization
     *         request
     * @return an AcceptorAuthorisationRequest instance populated with the given data
     */
    public AcceptorAuthorisationRequest createAuthorisationRequest(final String shortName, final String identification,
                                                                   final PaymentInfo paymentInfo, final TransactionObject transactionObject) {
        AcceptorAuthorisationRequest request = new AcceptorAuthorisationRequest();
        String shortNameSanitized;
        GenericIdentification saleAffiliationKeyId;
        AuthorisationRequestData authorisationRequestData;
        Enviroment environment;
        PlainCardData plainCardData;
        MerchantData merchant;
        PoiData poi;
        TransactionDetailsData transactionDetails;
        RecurringTransactionData recurringTransactionData;
        // Used only when the card gives no expiry date; the current year-month then stands in as
        // the expiry.
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM", Locale.getDefault());

        request.setData(new AcceptorAuthorisationRequestData());
        saleAffiliationKeyId = new GenericIdentification();

        // Keeps at most the first 35 characters: a 50-character name becomes its first 35, while a
        // 10-character name passes through unchanged.
        shortNameSanitized = shortName.substring(0, Math.min(MAX_SHORTNAME_SIZE, shortName.length()));
        saleAffiliationKeyId.setShortName(shortNameSanitized);
        saleAffiliationKeyId.setIdentification(identification);

        request.getData().setHeader(new Header());
        request.getData().getHeader().setMessageFunction(MessageFunctionCodeEnum.AuthorisationRequest);
        request.getData().getHeader().setProtocolVersion("2.0");
        // The header's initiating party uses the caller's shortName and identification; the
        // merchant block below takes its values from the transaction object instead.
        request.getData().getHeader().setInitiatingParty(saleAffiliationKeyId);

        authorisationRequestData = new AuthorisationRequestData();
        request.getData().setAuthorisationRequest(authorisationRequestData);
        authorisationRequestData.setContext(new ContextData());
        authorisationRequestData.getContextData().setPaymentContext(new PaymentContextData());
        authorisationRequestData.getContextData()
                .getPaymentContext()
                .setCardDataEntryMode(getEntryMode(paymentInfo.getCardEntryMode()));

        // The fallback indicator is forced to true when the contactless controller says the
        // interface switch must be reported for this amount; otherwise it copies the transaction's
        // own fallback flag.
        if (ContactlessSwitchInterfaceController.INSTANCE.shouldNotifySwitchInterfaceToAuthoriser(transactionObject.getAmount())) {
            authorisationRequestData.getContextData().getPaymentContext().setFallbackIndicator(true);
        } else {
            authorisationRequestData.getContextData().getPaymentContext()
                    .setFallbackIndicator(transactionObject.isFallbackTransaction());
        }

        // The sponsored merchant data comes from the transaction's sub-merchant fields and is
        // copied as-is, nulls included.
        SaleContextData saleContextData = new SaleContextData();
        saleContextData.sponsoredMerchant = new SponsoredMerchant();
        saleContextData.sponsoredMerchant.city = transactionObject.getSubMerchantCity();
        saleContextData.sponsoredMerchant.postalAddress = transactionObject.getSubMerchantPostalAddress();
        saleContextData.sponsoredMerchant.streetName = transactionObject.getSubMerchantAddress();
        saleContextData.sponsoredMerchant.registeredIdentifier = transactionObject.getSubMerchantRegisteredIdentifier();
        saleContextData.sponsoredMerchant.taxIdentificationNumber = transactionObject.getSubMerchantTaxIdentificationNumber();

        authorisationRequestData.getContextData().setSaleContext(saleContextData);

        environment = new Enviroment();
        environment.setCard(new CardData());

        plainCardData = new PlainCardData();
        plainCardData.setPan(paymentInfo.getCardPan());
        // The raw sequence number from the card goes through the inherited validateSequenceNumber
        // before it is stored.
        plainCardData.setCardSequenceNumber(validateSequenceNumber(paymentInfo.getCardSequenceNumber()));

        if (paymentInfo.getCardExpireDate() != null) {
            plainCardData.setExpiryDate(formatExpDate(paymentInfo.getCardExpireDate()));
        } else {
            plainCardData.setExpiryDate(formatDate.format(new Date()));
        }

        // Track 2 is added only when it has non-whitespace content; it is trimmed and tagged as
        // track number 2.
        if (paymentInfo.getCardTrack2Data() != null && !paymentInfo.getCardTrack2Data().trim().equals("")) {
            plainCardData.getTrackData().add(createTrackData(2, paymentInfo.getCardTrack2Data().trim()));
        }
        environment.getCard().setPlainCardData(plainCardData);

        // Cardholder verification combines the encrypted PIN and KSN with the PAL authentication
        // method, converted to the request's code enum by PalTransactionParser.
        environment.setCardholderIdentification(generateCardholderIdentificationData(paymentInfo.getEncryptedPin(),
                paymentInfo.getKsn(), PalTransactionParser.INSTANCE.parsePalAuthMethodToAuthenticationMethodCodeEnum(paymentInfo.getAuthMethodEnum())));

        merchant = new MerchantData();
        merchant.setIdentification(new GenericIdentification());
        merchant.address = transactionObject.getSubMerchantAddress();
        merchant.getIdentification().setIdentification(transactionObject.getSaleAffiliationKey());
        // The merchant short name is set only when the transaction has one; otherwise the
        // identification keeps just the sale affiliation key.
        if (transactionObject.getShortName() != null) {
            merchant.getIdentification().setShortName(transactionObject.getShortName());
        }
        environment.setMerchant(merchant);

        poi = new PoiData();
        // POI identification comes from the device info held by Stone: full device name,
        // manufacturer and serial number.
        poi.getComponent().getIdentification().setIdentification(Stone.getSelveTixDevice().getSelveTixDeviceInfo().getFullDeviceName());
        poi.getComponent().getIdentification().setProviderIdentification(Stone.getSelveTixDevice().getSelveTixDeviceInfo().getManufacturerName());
        poi.getComponent().getIdentification().setSerialNumber(Stone.getSelveTixDevice().getSelveTixSerialNumber());
        // Status is "SO-" followed by the Android release string from Build.VERSION.RELEASE.
        poi.getComponent().getStatus().setStatus("SO-" + Build.VERSION.RELEASE);
        poi.setSystemName(getSystemName());

        request.getData().getAuthorisationRequest().setEnvironment(environment);
        request.getData().getAuthorisationRequest().getEnvironment().setPoi(poi);

        request.getData().getAuthorisationRequest().setTransaction(new TransactionData());
        // The capture flag comes from the transaction object, so this request states whether the
        // authorisation should also be captured.
        request.getData().getAuthorisationRequest().getTransaction().setTransactionCapture(transactionObject.isCapture());
        request.getData().getAuthorisationRequest().getTransaction().setMerchantCategoryCode(transactionObject.getSubMerchantCategoryCode());
        // An existing non-empty initiator key on the transaction is reused; a null or empty key is
        // replaced by a new id from XmlBuilder's companion generator.
        String initiatorTransactionId = (transactionObject.getInitiatorTransactionKey() != null && transactionObject.getInitiatorTransactionKey().length() != 0) ?
                transactionObject.getInitiatorTransactionKey() :
                XmlBuilder.Companion.initrTxIdGenerator();
        request.getData().getAuthorisationRequest().getTransaction().setInitiatorTransactionIdentification(initiatorTransactionId);

        transactionDetails = new TransactionDetailsData();
        transactionDetails.setAccountType(getAccountType(paymentInfo.getTransactionType()));
        transactionDetails.setCurrency(986);
        transactionDetails.setIccRelatedData(paymentInfo.getIccRelatedData());
        // The amount is taken from paymentInfo, not from transactionObject.getAmount(), which only
        // feeds the contactless check above.
        transactionDetails.setTotalAmount(paymentInfo.getAmount());

        recurringTransactionData = new RecurringTransactionData();
        // The instalment type string is mapped by getTypeOfInstallment, and the count is copied
        // unchanged.
        recurringTransactionData.setInstalmentType(getTypeOfInstallment(paymentInfo.getInstallmentsType()));
        recurringTransactionData.setTotalNumberOfPayments(paymentInfo.getInstallmentsCount());
        transactionDetails.setRecurringTransaction(recurringTransactionData);

        request.getData().getAuthorisationRequest().getTransaction().setTransactionDetails(transactionDetails);

        request.getData().getAuthorisationRequest().getTransaction().setTransactionIdentification(new TransactionIdentificationData());

        String date = Stone.FORMAT_DATE.format(new Date());
        String hour = Stone.FORMAT_HOUR.format(new Date());
        // Joins Stone's separate date and hour formats with a literal "T" into one date-time
        // string.
        String transactionDateTime = date + "T" + hour;
        request.getData().getAuthorisationRequest().getTransaction().getTransactionIdentification().setTransactionDateTime(transactionDateTime);
        // A random UUID has its four hyphens removed, so the 36-character UUID string becomes a
        // 32-character hexadecimal reference.
        request.getData().getAuthorisationRequest()
                .getTransaction()
                .getTransactionIdentification()
                .setTransactionReference(
                        UUID.randomUUID().toString().replace("-", ""));

        return request;
    }

    /**
     * Format the expiration date
     *
     * @param expireDate data with the expiration date
     * @return a string with a format expiration date
     */
    private String formatExpDate(final String expireDate) {
        // Expects at least four characters laid out as two-digit year then two-digit month; "YYMM"
        // becomes "20YY-MM". Anything shorter throws StringIndexOutOfBoundsException.
        return "20" + expireDate.substring(0, 2) + "-" + expireDate.substring(2, 4);
    }

    /**
     * Retrieving the type of parcel to be offered
     *
     * @param instalmentType data with the type who's return
     * @return the type of the parcel
     */
    private InstalmentTypeEnum getTypeOfInstallment(final String instalmentType) {
        // "NONE" maps to None and "MCHT" to Merchant; any other string, including an unknown code,
        // maps to Issuer.
        switch (instalmentType) {
            case "NONE":
                return InstalmentTypeEnum.None;
            case "MCHT":
                return InstalmentTypeEnum.Merchant;
            default:
                return InstalmentTypeEnum.Issuer;
        }
    }

    /**
     * Retrieves the type of reader
     *
     * @param barcode constant taken from the brand of reader
     * @return the reader
     */
    private PoiCardDataReadingCodeEnum getEntryMode(final CardInfo.CaptureModeEnum barcode) {
        PoiCardDataReadingCodeEnum poiCardDataReadingCodeEnum = null;
        // ICC maps to ICC, MAG to MagneticStripe, PICC_MAG to Contactless and PICC to
        // EMVContactless; a capture mode not listed leaves the result null.
        switch (barcode) {
            case ICC:
                poiCardDataReadingCodeEnum = PoiCardDataReadingCodeEnum.ICC;
                break;
            case MAG:
                poiCardDataReadingCodeEnum = PoiCardDataReadingCodeEnum.MagneticStripe;
                break;
            case PICC_MAG:
                poiCardDataReadingCodeEnum = PoiCardDataReadingCodeEnum.Contactless;
                break;
            case PICC:
                poiCardDataReadingCodeEnum = PoiCardDataReadingCodeEnum.EMVContactless;
                break;
        }
        return poiCardDataReadingCodeEnum;
    }

    /**
     * Retrieving the type of transaction to be deducted
     *
     * @param transactionTypeEnum constant takes from the type of the transaction
     * @return a value that allows to make the transaction
     */
    private AccountTypeEnum getAccountType(final TransTypeEnum transactionTypeEnum) {
        // DEBIT and VOUCHER both map to Checking and CREDIT to CreditCard; any other type falls
        // through to the RuntimeException, which names the value.
        switch (transactionTypeEnum) {
            case DEBIT:
            case VOUCHER:
                return AccountTypeEnum.Checking;
            case CREDIT:
                return AccountTypeEnum.CreditCard;
        }
        throw new RuntimeException("Unknown AccountType: " + transactionTypeEnum);
    }


    /**
     * Retrieving the values assigned to the build file
     *
     * @return the build information
     */
    private String getAndroidBuildValues() {
        // Delegates to the inherited overload with a null argument.
        return getAndroidBuildValues(null);
    }
}
