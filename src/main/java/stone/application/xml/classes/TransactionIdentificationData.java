/*
 * Time and reference of a transaction, both kept as plain strings with no format check here.
 * TransactionData reaches it through getTransactionIdentification.
 */
package stone.application.xml.classes;

/** Date, time and reference of a transaction. */
public class TransactionIdentificationData {
    private String transactionDateTime;
    private String transactionReference;

    public String getTransactionDateTime() { return transactionDateTime; }
    public void setTransactionDateTime(String value) { transactionDateTime = value; }
    public String getTransactionReference() { return transactionReference; }
    public void setTransactionReference(String value) { transactionReference = value; }
}
