/*
 * Outer wrapper of a cancellation advice. It holds one AcceptorCancellationAdviceData, which is
 * null until set.
 */
package stone.application.xml.classes;

/** A cancellation advice message. */
public class AcceptorCancellationAdvice {
    private AcceptorCancellationAdviceData data;

    public AcceptorCancellationAdviceData getData() { return data; }
    public void setData(AcceptorCancellationAdviceData value) { data = value; }
}
