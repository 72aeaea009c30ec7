/*
 * Outer wrapper of a completion advice. It holds one AcceptorCompletionAdviceData, which is null
 * until set.
 */
package stone.application.xml.classes;

/** A completion (capture) advice message. */
public class AcceptorCompletionAdvice {
    private AcceptorCompletionAdviceData data;

    public AcceptorCompletionAdviceData getData() { return data; }
    public void setData(AcceptorCompletionAdviceData value) { data = value; }
}
