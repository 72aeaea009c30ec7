/*
 * Transaction part shared by the authorisation, completion and cancellation bodies and the
 * authorisation response. It holds the capture flag, category code, initiator id, identification,
 * original transaction and details. Each field is null until set.
 */
package stone.application.xml.classes;

/** A transaction: capture, identifications and details. */
public class TransactionData {
    /**
     * A boxed Boolean, so null means not set, which is not the same as false.
     */
    private Boolean transactionCapture;
    private String merchantCategoryCode;
    /**
     * Has the same name as the field in OriginalTransactionData; this one belongs to the
     * transaction itself.
     */
    private String initiatorTransactionIdentification;
    private TransactionIdentificationData transactionIdentification;
    /**
     * Names the earlier transaction this one refers to, by the acquirer key and the initiator id.
     */
    private OriginalTransactionData originalTransaction;
    private TransactionDetailsData transactionDetails;

    public Boolean getTransactionCapture() { return transactionCapture; }
    public void setTransactionCapture(Boolean value) { transactionCapture = value; }
    public String getMerchantCategoryCode() { return merchantCategoryCode; }
    public void setMerchantCategoryCode(String value) { merchantCategoryCode = value; }
    public String getInitiatorTransactionIdentification() { return initiatorTransactionIdentification; }
    public void setInitiatorTransactionIdentification(String value) { initiatorTransactionIdentification = value; }
    public TransactionIdentificationData getTransactionIdentification() { return transactionIdentification; }
    public void setTransactionIdentification(TransactionIdentificationData value) { transactionIdentification = value; }
    public OriginalTransactionData getOriginalTransaction() { return originalTransaction; }
    public void setOriginalTransaction(OriginalTransactionData value) { originalTransaction = value; }
    public TransactionDetailsData getTransactionDetails() { return transactionDetails; }
    public void setTransactionDetails(TransactionDetailsData value) { transactionDetails = value; }
}
