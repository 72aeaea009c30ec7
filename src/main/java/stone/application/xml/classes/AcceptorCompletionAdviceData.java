/*
 * Joins the Header to a CompletionAdviceData body, which holds the environment and the
 * transaction; both fields start null.
 */
package stone.application.xml.classes;

/** Header and body of a completion advice. */
public class AcceptorCompletionAdviceData {
    private Header header;
    private CompletionAdviceData completionAdviceData;

    public Header getHeader() { return header; }
    public void setHeader(Header value) { header = value; }
    public CompletionAdviceData getCompletionAdviceData() { return completionAdviceData; }
    public void setCompletionAdviceData(CompletionAdviceData value) { completionAdviceData = value; }
}
