/*
 * Joins the Header to the cancellation body. The body is a CancellationAdviceData, read through
 * getAcceptorCancellationAdvice, and holds the environment and the transaction.
 */
package stone.application.xml.classes;

/** Header and body of a cancellation advice. */
public class AcceptorCancellationAdviceData {
    private Header header;
    private CancellationAdviceData acceptorCancellationAdvice;

    public Header getHeader() { return header; }
    public void setHeader(Header value) { header = value; }
    public CancellationAdviceData getAcceptorCancellationAdvice() { return acceptorCancellationAdvice; }
    public void setAcceptorCancellationAdvice(CancellationAdviceData value) { acceptorCancellationAdvice = value; }
}
