/*
 * Groups how the card was read (PaymentContextData) with the sponsored merchant (SaleContextData).
 * AuthorisationRequestData is the type that holds it.
 */
package stone.application.xml.classes;

/** Payment and sale context of a transaction. */
public class ContextData {
    private PaymentContextData paymentContext;
    private SaleContextData saleContext;

    public PaymentContextData getPaymentContext() { return paymentContext; }
    public void setPaymentContext(PaymentContextData value) { paymentContext = value; }
    public SaleContextData getSaleContext() { return saleContext; }
    public void setSaleContext(SaleContextData value) { saleContext = value; }
}
