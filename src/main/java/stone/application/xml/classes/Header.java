/*
 * The first part of each request and advice data type: the message function code, the protocol
 * version string and the initiating party's GenericIdentification.
 */
package stone.application.xml.classes;

/** Message header: function, protocol version and the party that sends it. */
public class Header {
    private stone.application.xml.enums.MessageFunctionCodeEnum messageFunction;
    private String protocolVersion;
    /**
     * Public field; it has a setter and is read as a field.
     */
    public GenericIdentification InitiatingParty;

    public stone.application.xml.enums.MessageFunctionCodeEnum getMessageFunction() { return messageFunction; }
    public void setMessageFunction(stone.application.xml.enums.MessageFunctionCodeEnum value) { messageFunction = value; }
    public String getProtocolVersion() { return protocolVersion; }
    public void setProtocolVersion(String value) { protocolVersion = value; }
    public void setInitiatingParty(GenericIdentification value) { InitiatingParty = value; }
}
