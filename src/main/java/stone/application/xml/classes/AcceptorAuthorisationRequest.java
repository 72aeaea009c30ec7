/*
 * Outer wrapper of an authorisation request; all of its content is in one
 * AcceptorAuthorisationRequestData.
 */
package stone.application.xml.classes;

/** An authorisation request message. */
public class AcceptorAuthorisationRequest {
    private AcceptorAuthorisationRequestData data;

    public AcceptorAuthorisationRequestData getData() { return data; }
    public void setData(AcceptorAuthorisationRequestData value) { data = value; }
}
