/*
 * Holds every piece of data about one card transaction in mutable fields: identifiers from each
 * party, the amount, card and EMV results, sub-merchant details, status and type enums, and
 * signature and QR code images. Almost every accessor reads or writes its field as given. The
 * exceptions are setCardHolderNumber, which stores a CardUtil-formatted value, and getUserModel,
 * which fills userModel on first use from the sale affiliation key. Some accessor pairs share one
 * field, so writing through either name changes both views. Identity for equals and hashCode rests
 * on idFromBase alone, and the qualifier set only grows.
 */
package stone.database.transaction;

import android.graphics.Bitmap;

import br.com.calnolio.payment.domain.datamodel.TransAppSelectedInfo;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import stone.application.enums.CardBrandEnum;
import stone.application.enums.EntryMode;
import stone.application.enums.InstalmentTransactionEnum;
import stone.application.enums.TransactionStatusEnum;
import stone.application.enums.TypeOfTransactionEnum;
import stone.application.xml.enums.InstalmentTypeEnum;
import stone.user.UserModel;
import stone.utils.Stone;
import stone.utils.card.CardUtil;

public class TransactionObject {

    /**
     * Campo interno para identificar externamente uma transação.
     */
    private String idEndToEnd;

    /**
     * Identificador externo usado pelo ERP para controle de suas operações de vendas.
     */
    private String externalId;

    /**
     * Id do usuário do CAP que fez efetuou a venda, este id deve ser gerenciado pelo ERP
     */
    private String requestId;

    /**
     * Sak que efetuou a venda
     */
    private String saleAffiliationKey;

    /**
     * Valor da transação
     */
    private String amount;

    /**
     * Id transação
     */
    private int idFromBase;

    /**
     * Se o e-mail foi enviado com sucesso pelo e-mail
     */
    private String emailSent;

    /**
     * Tempo para passar a transação
     */
    private String timeToPassTransaction;

    /**
     * Gerada pelo CAP
     */
    private String initiatorTransactionKey;

    /**
     * Recebida da conta instituidora
     */
    private String acquirerTransactionKey;

    /**
     * Número do portador
     */
    private String cardHolderNumber;

    /**
     * Nome do portar
     */
    private String cardHolderName;

    /**
     * Data da transação
     */
    private String date;

    /**
     * Hora da transação
     */
    private String time;

    /**
     * Identificador da aplicação do cartão
     */
    private String aid;

    /**
     * Cryptogram Buffer given by the EMV qualify processing
     */
    private String arcq;

    /**
     * Auhtorization code
     */
    private String authorizationCode;

    /**
     * Retorno IccRelatedData
     */
    private String iccRelatedData;

    /**
     * Acquirer transaction identification
     */
    private String transactionReference;

    /**
     * Action code given by acquirando
     */
    private String actionCode;

    /**
     * Kept apart from actionCode with its own accessors. Nothing in this class fills one from the
     * other, and both are printed by toString.
     */
    private String commandActionCode;

    /**
     * Type of pinpad used.
     */
    private String pinpadUsed;

    /**
     * Only stored, returned and printed by toString; no other logic here reads it.
     */
    private String cne;

    /**
     * Método de verificação do portador
     */
    private String cvm;

    /**
     * Variavel que guarda o saldo do cartão
     */
    private String balance;

    /**
     * Var que armazena cod padrão do tarja magnética
     */
    private String serviceCode;

    /**
     * MCC da conta
     */
    private String subMerchantCategoryCode;

    /**
     * This field and the sub-merchant fields below are plain values set and read as given.
     * toString prints none of them; of the sub-merchant data it shows only subMerchantCategoryCode
     * and subMerchantAddress.
     */
    private String subMerchantCountryCode;

    private String subMerchantLegalName;

    private String subMerchantPhoneNumber;

    private String subMerchantState;

    private String subMerchantNeighborhood;

    private String subMerchantEmail;

    private String subMerchantTaxIdentificationNumber;

    private String subMerchantTaxIdentificationType;

    private String subMerchantSiteUrl;

    private String subMerchantPostalAddress;

    private String subMerchantPaymentGatewayId;

    private String subMerchantRegisteredIdentifier;

    /**
     * Meio de entrada da transação (tarja,contato,contactless)
     */
    private EntryMode entryMode;

    /**
     * Bandeira do cartão utilizada
     */
    @Deprecated
    private CardBrandEnum cardBrand;

    /**
     * Id 'a bandeira do cartão
     */
    private int cardBrandId;

    /**
     * Nome da bandeira transacionada
     */
    private String cardBrandName;

    /**
     * Se é uma transação parcelada ou não
     */
    private InstalmentTransactionEnum instalmentTransaction;

    /**
     * Status da transação (aprovada, cancelada, etc...)
     */
    private TransactionStatusEnum transactionStatus = TransactionStatusEnum.UNKNOWN;

    /**
     * Se é crédito/débito à vista ou parcelado
     */
    private InstalmentTypeEnum instalmentType;

    /**
     * Círculo transacional, crédito, débito, voucher, etc...
     */
    private TypeOfTransactionEnum typeOfTransactionEnum;

    /**
     * Held by reference as passed to setSignature. toString prints the Bitmap object's own string
     * form, not the image data.
     */
    private Bitmap signature;

    /**
     * Stored only; unlike subMerchantAddress, it is absent from toString.
     */
    private String subMerchantCity;

    /**
     * Data do cancelamento, se houver
     */
    private Date cancellationDate;

    /**
     * Controla se as transações são efetuadas capturando, ou sem captura o valor
     */
    private Boolean capture = true;

    /**
     * CVV of card
     */
    private String cvv;

    /**
     * Nome acessivel para o subMerchant
     */
    private String shortName;

    /**
     * Endereço do subMerchant
     */
    private String subMerchantAddress;

    /**
     * Número do prédio do subMerchant
     */
    private String subMerchantBuildingNumber;

    /**
     * Usuário logado na hora da venda
     */
    private UserModel userModel;

    /**
     * Stored and returned unchanged. No logic here reads it, and toString leaves it out.
     */
    private TransAppSelectedInfo transAppSelectedInfo;

    /**
     * Informa se a transação foi efetuada utilizando EMV ou Tarja (FallBack)
     */
    private boolean isFallbackTransaction = false;

    /**
     * Retorno nome da aplicação EMV
     */
    private String appLabel;

    /**
     * Card sequence number from card
     */
    private String cardSequenceNumber;

    /**
     * Card expire date
     */
    private String cardExpireDate;

    /**
     * Lista de qualificadores da transação
     */
    private final Set<String> qualifiers = new HashSet<>();

    public String getSubMerchantPaymentGatewayId() {
        return subMerchantPaymentGatewayId;
    }

    /**
     * Sub-merchant accessors from here on are plain pass-throughs with no validation or
     * normalisation, unlike setCardHolderNumber.
     */
    public void setSubMerchantPaymentGatewayId(String subMerchantPaymentGatewayId) {
        this.subMerchantPaymentGatewayId = subMerchantPaymentGatewayId;
    }

    public String getSubMerchantLegalName() {
        return subMerchantLegalName;
    }

    public void setSubMerchantLegalName(String subMerchantLegalName) {
        this.subMerchantLegalName = subMerchantLegalName;
    }

    public String getSubMerchantTaxIdentificationType() {
        return subMerchantTaxIdentificationType;
    }

    public void setSubMerchantTaxIdentificationType(String subMerchantTaxIdentificationType) {
        this.subMerchantTaxIdentificationType = subMerchantTaxIdentificationType;
    }

    public String getSubMerchantPhoneNumber() {
        return subMerchantPhoneNumber;
    }

    public void setSubMerchantPhoneNumber(String subMerchantPhoneNumber) {
        this.subMerchantPhoneNumber = subMerchantPhoneNumber;
    }

    public String getSubMerchantCountryCode() {
        return subMerchantCountryCode;
    }

    public void setSubMerchantCountryCode(String subMerchantCountryCode) {
        this.subMerchantCountryCode = subMerchantCountryCode;
    }

    public String getSubMerchantState() {
        return subMerchantState;
    }

    public void setSubMerchantState(String subMerchantState) {
        this.subMerchantState = subMerchantState;
    }

    public String getSubMerchantNeighborhood() {
        return subMerchantNeighborhood;
    }

    public void setSubMerchantNeighborhood(String subMerchantNeighborhood) {
        this.subMerchantNeighborhood = subMerchantNeighborhood;
    }

    public String getSubMerchantSiteUrl() {
        return subMerchantSiteUrl;
    }

    public void setSubMerchantSiteUrl(String subMerchantSiteUrl) {
        this.subMerchantSiteUrl = subMerchantSiteUrl;
    }

    public String getSubMerchantEmail() {
        return subMerchantEmail;
    }

    public void setSubMerchantEmail(String subMerchantEmail) {
        this.subMerchantEmail = subMerchantEmail;
    }

    public String getSubMerchantBuildingNumber() {
        return subMerchantBuildingNumber;
    }

    public void setSubMerchantBuildingNumber(String subMerchantBuildingNumber) {
        this.subMerchantBuildingNumber = subMerchantBuildingNumber;
    }

    public String getCardSequenceNumber() {
        return cardSequenceNumber;
    }

    /**
     * Card sequence number and expiry date are stored exactly as given, with none of the
     * formatting that setCardHolderNumber applies.
     */
    public void setCardSequenceNumber(String cardSequenceNumber) {
        this.cardSequenceNumber = cardSequenceNumber;
    }

    public String getCardExpireDate() {
        return cardExpireDate;
    }

    public void setCardExpireDate(String cardExpireDate) {
        this.cardExpireDate = cardExpireDate;
    }

    public TransAppSelectedInfo getTransAppSelectedInfo() {
        return transAppSelectedInfo;
    }

    /**
     * Stores the reference passed in; no copy is made.
     */
    public void setTransAppSelectedInfo(TransAppSelectedInfo transAppSelectedInfo) {
        this.transAppSelectedInfo = transAppSelectedInfo;
    }

    public boolean isFallbackTransaction() {
        return isFallbackTransaction;
    }

    /**
     * The parameter name drops the field's is prefix. The field starts false, so a transaction
     * counts as non-fallback until this is called with true.
     */
    public void setFallbackTransaction(boolean fallbackTransaction) {
        isFallbackTransaction = fallbackTransaction;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public String getIccRelatedData() {
        return iccRelatedData;
    }

    public void setIccRelatedData(String iccRelatedData) {
        this.iccRelatedData = iccRelatedData;
    }

    public String getTransactionReference() {
        return transactionReference;
    }

    public void setTransactionReference(String transactionReference) {
        this.transactionReference = transactionReference;
    }

    public String getPinpadUsed() {
        return pinpadUsed;
    }

    public void setPinpadUsed(String pinpadUsed) {
        this.pinpadUsed = pinpadUsed;
    }

    public int getIdFromBase() {
        return idFromBase;
    }

    /**
     * Changes the object's identity, because equals and hashCode use only this value. Set it
     * before the object goes into a HashSet or becomes a HashMap key, not after, or lookups will
     * miss it.
     */
    public void setIdFromBase(int idFromBase) {
        this.idFromBase = idFromBase;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * Kept as text exactly as given; this class does no parsing, rounding or validation of the
     * amount.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * The accessors are deprecated, yet the field is still printed by toString.
     */
    @Deprecated
    public String getRequestId() {
        return requestId;
    }

    @Deprecated
    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * A text flag that this class never sets or reads by itself, only through these accessors.
     */
    public String getEmailSent() {
        return emailSent;
    }

    public void setEmailSent(String emailSent) {
        this.emailSent = emailSent;
    }

    public InstalmentTransactionEnum getInstalmentTransaction() {
        return instalmentTransaction;
    }

    public void setInstalmentTransaction(InstalmentTransactionEnum instalmentTransaction) {
        this.instalmentTransaction = instalmentTransaction;
    }

    /**
     * Stored as text like amount; no unit or format is enforced here.
     */
    public String getTimeToPassTransaction() {
        return timeToPassTransaction;
    }

    public void setTimeToPassTransaction(String timeToPassTransaction) {
        this.timeToPassTransaction = timeToPassTransaction;
    }

    public String getInitiatorTransactionKey() {
        return initiatorTransactionKey;
    }

    public void setInitiatorTransactionKey(String initiatorTransactionKey) {
        this.initiatorTransactionKey = initiatorTransactionKey;
    }

    public String getAcquirerTransactionKey() {
        return acquirerTransactionKey;
    }

    public void setAcquirerTransactionKey(String acquirerTransactionKey) {
        this.acquirerTransactionKey = acquirerTransactionKey;
    }

    /**
     * Alias for acquirerTransactionKey: it reads the same field as getAcquirerTransactionKey, and
     * toString labels that field with this name.
     */
    public String getRecipientTransactionIdentification() {
        return acquirerTransactionKey;
    }

    /**
     * Writes acquirerTransactionKey, so calling this after setAcquirerTransactionKey replaces that
     * value, and the reverse.
     */
    public void setRecipientTransactionIdentification(String recipientTransactionIdentification) {
        this.acquirerTransactionKey = recipientTransactionIdentification;
    }

    /**
     * Returns UNKNOWN until a status is set. The setter accepts null, after which this returns
     * null.
     */
    public TransactionStatusEnum getTransactionStatus() {
        return transactionStatus;
    }

    public void setTransactionStatus(TransactionStatusEnum transactionStatus) {
        this.transactionStatus = transactionStatus;
    }

    public String getCardHolderNumber() {
        return cardHolderNumber;
    }

    public void setCardHolderNumber(String cardHolderNumber) {
        // Stores the result of CardUtil.formatCreditCard rather than the raw argument, so
        // getCardHolderNumber returns the formatted number. A new CardUtil is built on each call.
        this.cardHolderNumber = new CardUtil().formatCreditCard(cardHolderNumber);
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    /**
     * cardBrand, cardBrandId and cardBrandName are independent fields, so setting one leaves the
     * other two unchanged. Only cardBrand is printed by toString.
     */
    public CardBrandEnum getCardBrand() {
        return cardBrand;
    }

    /**
     * The field is marked deprecated but these accessors are not, so callers using them get no
     * deprecation warning.
     */
    public void setCardBrand(CardBrandEnum cardBrand) {
        this.cardBrand = cardBrand;
    }

    public String getCardBrandName() {
        return cardBrandName;
    }

    public void setCardBrandName(String cardBrandName) {
        this.cardBrandName = cardBrandName;
    }

    public int getCardBrandId() {
        return cardBrandId;
    }

    public void setCardBrandId(int cardBrandId) {
        this.cardBrandId = cardBrandId;
    }

    public String getDate() {
        return date;
    }

    /**
     * Date and time are separate strings, set independently, and unrelated to the Date-typed
     * cancellationDate.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public InstalmentTypeEnum getInstalmentType() {
        return instalmentType;
    }

    public void setInstalmentType(InstalmentTypeEnum instalmentType) {
        this.instalmentType = instalmentType;
    }

    /**
     * Uses the same field as getTypeOfTransactionEnum, so the two getter and setter pairs are
     * interchangeable.
     */
    public TypeOfTransactionEnum getTypeOfTransaction() {
        return typeOfTransactionEnum;
    }

    public void setTypeOfTransaction(TypeOfTransactionEnum typeOfTransaction) {
        this.typeOfTransactionEnum = typeOfTransaction;
    }

    /**
     * Adds to a HashSet, so a repeated qualifier is kept once and insertion order is not
     * preserved. No method removes entries, so the set only grows for the life of the object.
     */
    public void addQualifier(String qualifier) {
        this.qualifiers.add(qualifier);
    }

    /**
     * Returns a fresh copy on each call: adding to or clearing the result does not change this
     * transaction, and later addQualifier calls do not show up in an earlier copy.
     */
    public Set<String> getQualifiers() {
        return new HashSet<>(qualifiers);
    }

    public String getActionCode() {
        return actionCode;
    }

    public void setActionCode(String actionCode) {
        this.actionCode = actionCode;
    }

    public String getCommandActionCode() {
        return commandActionCode;
    }

    public void setCommandActionCode(String commandActionCode) {
        this.commandActionCode = commandActionCode;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getArcq() {
        return arcq;
    }

    public void setArcq(String arcq) {
        this.arcq = arcq;
    }

    /**
     * Reads and writes typeOfTransactionEnum, exactly like getTypeOfTransaction and
     * setTypeOfTransaction.
     */
    public TypeOfTransactionEnum getTypeOfTransactionEnum() {
        return typeOfTransactionEnum;
    }

    public void setTypeOfTransactionEnum(TypeOfTransactionEnum typeOfTransactionEnum) {
        this.typeOfTransactionEnum = typeOfTransactionEnum;
    }

    public String getSaleAffiliationKey() {
        return saleAffiliationKey;
    }

    public void setSaleAffiliationKey(String saleAffiliationKey) {
        this.saleAffiliationKey = saleAffiliationKey;
    }

    /**
     * Image stored and returned as set through setQRCode. No other method reads it, and toString
     * omits it.
     */
    private Bitmap qrcode;

    public Bitmap getQRCode() {
        return qrcode;
    }

    public void setQRCode(Bitmap qrcode) {
        this.qrcode = qrcode;
    }

    /**
     * Two objects are equal when their idFromBase values match, whatever their other fields hold.
     * Example: two new objects that never had setIdFromBase called both hold 0, so equals returns
     * true and a HashSet keeps only one of them.
     */
    @Override
    public boolean equals(Object obj) {
        return (obj instanceof TransactionObject) && (idFromBase == ((TransactionObject) obj).idFromBase);
    }

    @Override
    public int hashCode() {
        // Returns idFromBase directly, which keeps hashCode consistent with equals: equal ids give
        // equal hashes.
        return idFromBase;
    }

    @Override
    public String toString() {
        // Reads the userModel field directly instead of calling getUserModel, so printing never
        // triggers the user lookup and shows null if no user was loaded. It omits several fields,
        // among them cvv, externalId, idEndToEnd, qualifiers, qrcode, cardBrandId and
        // cardBrandName.
        return "TransactionObject{" +
                "idFromBase=" + idFromBase +
                ", amount='" + amount + '\'' +
                ", requestId='" + requestId + '\'' +
                ", emailSent='" + emailSent + '\'' +
                ", timeToPassTransaction='" + timeToPassTransaction + '\'' +
                ", initiatorTransactionKey='" + initiatorTransactionKey + '\'' +
                ", recipientTransactionIdentification='" + acquirerTransactionKey + '\'' +
                ", cardHolderNumber='" + cardHolderNumber + '\'' +
                ", cardHolderName='" + cardHolderName + '\'' +
                ", date='" + date + '\'' +
                ", time='" + time + '\'' +
                ", aid='" + aid + '\'' +
                ", arcq='" + arcq + '\'' +
                ", authorizationCode='" + authorizationCode + '\'' +
                ", iccRelatedData='" + iccRelatedData + '\'' +
                ", transactionReference='" + transactionReference + '\'' +
                ", actionCode='" + actionCode + '\'' +
                ", commandActionCode='" + commandActionCode + '\'' +
                ", pinpadUsed='" + pinpadUsed + '\'' +
                ", saleAffiliationKey='" + saleAffiliationKey + '\'' +
                ", cne='" + cne + '\'' +
                ", cvm='" + cvm + '\'' +
                ", balance='" + balance + '\'' +
                ", serviceCode='" + serviceCode + '\'' +
                ", subMerchantCategoryCode='" + subMerchantCategoryCode + '\'' +
                ", entryMode=" + entryMode +
                ", cardBrand=" + cardBrand +
                ", instalmentTransaction=" + instalmentTransaction +
                ", transactionStatus=" + transactionStatus +
                ", instalmentType=" + instalmentType +
                ", typeOfTransactionEnum=" + typeOfTransactionEnum +
                ", signature=" + signature +
                ", cancellationDate=" + cancellationDate +
                ", capture=" + capture +
                ", shortName='" + shortName + '\'' +
                ", subMerchantAddress='" + subMerchantAddress + '\'' +
                ", userModel=" + userModel +
                ", isFallbackTransaction=" + isFallbackTransaction +
                ", appLabel='" + appLabel + '\'' +
                '}';
    }

    public String getCne() {
        return cne;
    }

    public void setCne(String cne) {
        this.cne = cne;
    }

    public EntryMode getEntryMode() {
        return entryMode;
    }

    /**
     * Stored as given and printed by toString. isFallbackTransaction is tracked separately and is
     * not derived from this value.
     */
    public void setEntryMode(EntryMode entryMode) {
        this.entryMode = entryMode;
    }

    public Bitmap getSignature() {
        return signature;
    }

    public void setSignature(Bitmap signature) {
        this.signature = signature;
    }

    public String getCvm() {
        return cvm;
    }

    public void setCvm(String cvm) {
        this.cvm = cvm;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    /**
     * Plain text with no link to amount; nothing here computes one from the other.
     */
    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    /**
     * Returns the stored Date instance itself, so a caller that mutates it changes the value held
     * here. The setter likewise keeps the caller's instance.
     */
    public Date getCancellationDate() {
        return cancellationDate;
    }

    public void setCancellationDate(Date cancellationDate) {
        this.cancellationDate = cancellationDate;
    }

    /**
     * Returns a Boolean, but it is never null here: the field starts true, and setCapture takes a
     * primitive boolean that is boxed on assignment.
     */
    public Boolean isCapture() {
        return capture;
    }

    public void setCapture(boolean capture) {
        this.capture = capture;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getSubMerchantCategoryCode() {
        return subMerchantCategoryCode;
    }

    public void setSubMerchantCategoryCode(String subMerchantCategoryCode) {
        this.subMerchantCategoryCode = subMerchantCategoryCode;
    }

    public String getSubMerchantAddress() {
        return subMerchantAddress;
    }

    public void setSubMerchantAddress(String subMerchantAddress) {
        this.subMerchantAddress = subMerchantAddress;
    }

    public UserModel getUserModel() {
        // Lazy lookup: the first call fetches the user for saleAffiliationKey through
        // Stone.getUserBySak and caches it. If the lookup yields null, every later call repeats
        // it. Once a user is cached, changing saleAffiliationKey does not refresh it.
        if (this.userModel == null) {
            this.userModel = Stone.getUserBySak(saleAffiliationKey);
        }

        return this.userModel;
    }

    /**
     * Replaces the cached user. Passing null makes the next getUserModel call look the user up
     * again by saleAffiliationKey.
     */
    public void setUserModel(UserModel userModel) {
        this.userModel = userModel;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public String getSubMerchantCity() {
        return subMerchantCity;
    }

    public void setSubMerchantCity(String subMerchantCity) {
        this.subMerchantCity = subMerchantCity;
    }

    public String getSubMerchantTaxIdentificationNumber() {
        return subMerchantTaxIdentificationNumber;
    }

    public void setSubMerchantTaxIdentificationNumber(String subMerchantTaxIdentificationNumber) {
        this.subMerchantTaxIdentificationNumber = subMerchantTaxIdentificationNumber;
    }

    public String getSubMerchantRegisteredIdentifier() {
        return subMerchantRegisteredIdentifier;
    }

    public void setSubMerchantRegisteredIdentifier(String subMerchantRegisteredIdentifier) {
        this.subMerchantRegisteredIdentifier = subMerchantRegisteredIdentifier;
    }

    public String getSubMerchantPostalAddress() {
        return subMerchantPostalAddress;
    }

    /**
     * Separate from subMerchantAddress; setting one does not fill the other.
     */
    public void setSubMerchantPostalAddress(String subMerchantPostalAddress) {
        this.subMerchantPostalAddress = subMerchantPostalAddress;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public void setAppLabel(String appLabel) {
        this.appLabel = appLabel;
    }

    /**
     * externalId and idEndToEnd are both stored as given, and toString prints neither of them.
     */
    public void setExternalId(String externalId){
        this.externalId = externalId;
    }

    public String getExternalId(){
        return this.externalId;
    }

    public String getIdEndToEnd() {
        return idEndToEnd;
    }

    public void setIdEndToEnd(String idEndToEnd) {
        this.idEndToEnd = idEndToEnd;
    }
}
