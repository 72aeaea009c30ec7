/*
 * Points back to an earlier transaction by two keys, the acquirer transaction key and the
 * initiator's identification. TransactionData reaches it through getOriginalTransaction.
 */
package stone.application.xml.classes;

/** The transaction an advice refers to. */
public class OriginalTransactionData {
    private String acquirerTransactionKey;
    private String initiatorTransactionIdentification;

    public String getAcquirerTransactionKey() { return acquirerTransactionKey; }
    public void setAcquirerTransactionKey(String value) { acquirerTransactionKey = value; }
    public String getInitiatorTransactionIdentification() { return initiatorTransactionIdentification; }
    public void setInitiatorTransactionIdentification(String value) { initiatorTransactionIdentification = value; }
}
