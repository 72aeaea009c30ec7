/*
 * Pairs the message Header with the AuthorisationRequestData body. Each is null until set, and the
 * getters return the stored reference as it is.
 */
package stone.application.xml.classes;

/** Header and body of an authorisation request. */
public class AcceptorAuthorisationRequestData {
    private Header header;
    private AuthorisationRequestData authorisationRequest;

    public Header getHeader() { return header; }
    public void setHeader(Header value) { header = value; }
    public AuthorisationRequestData getAuthorisationRequest() { return authorisationRequest; }
    public void setAuthorisationRequest(AuthorisationRequestData value) { authorisationRequest = value; }
}
