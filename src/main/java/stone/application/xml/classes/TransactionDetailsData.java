/*
 * Details for TransactionData: account type, numeric currency, the total amount as a string, chip
 * data, an optional instalment plan and a cancellation reason from CancellationReasonEnum.
 */
package stone.application.xml.classes;

/** Amount, currency, account and chip data of a transaction. */
public class TransactionDetailsData {
    private stone.application.xml.enums.AccountTypeEnum accountType;
    /**
     * A boxed Integer, so it is null when not set, and unboxing it then throws.
     */
    private Integer currency;
    /**
     * Stored as text; both setTotalAmount overloads write to this field.
     */
    private String totalAmount;
    private String iccRelatedData;
    private RecurringTransactionData recurringTransaction;
    private stone.application.enums.CancellationReasonEnum cancellationReason;

    public stone.application.xml.enums.AccountTypeEnum getAccountType() { return accountType; }
    public void setAccountType(stone.application.xml.enums.AccountTypeEnum value) { accountType = value; }
    public Integer getCurrency() { return currency; }
    public void setCurrency(Integer value) { currency = value; }
    public String getTotalAmount() { return totalAmount; }
    public void setTotalAmount(String value) { totalAmount = value; }
    /**
     * Converts with String.valueOf, so 1050 becomes "1050" with no decimal point or padding, and a
     * negative value keeps its minus sign.
     */
    public void setTotalAmount(long value) { totalAmount = String.valueOf(value); }
    public String getIccRelatedData() { return iccRelatedData; }
    public void setIccRelatedData(String value) { iccRelatedData = value; }
    public RecurringTransactionData getRecurringTransaction() { return recurringTransaction; }
    public void setRecurringTransaction(RecurringTransactionData value) { recurringTransaction = value; }
    public stone.application.enums.CancellationReasonEnum getCancellationReason() { return cancellationReason; }
    public void setCancellationReason(stone.application.enums.CancellationReasonEnum value) { cancellationReason = value; }
}
