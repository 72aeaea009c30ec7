/*
 * Instalment plan for TransactionDetailsData: the InstalmentTypeEnum value and the number of
 * payments.
 */
package stone.application.xml.classes;

/** Instalments of a transaction. */
public class RecurringTransactionData {
    private stone.application.xml.enums.InstalmentTypeEnum instalmentType;
    /**
     * A primitive int, so it reads 0 when never set instead of null.
     */
    private int totalNumberOfPayments;

    public stone.application.xml.enums.InstalmentTypeEnum getInstalmentType() { return instalmentType; }
    public void setInstalmentType(stone.application.xml.enums.InstalmentTypeEnum value) { instalmentType = value; }
    public int getTotalNumberOfPayments() { return totalNumberOfPayments; }
    public void setTotalNumberOfPayments(int value) { totalNumberOfPayments = value; }
}
