/*
 * Authorisation body in three parts: the ContextData, the Enviroment and the TransactionData.
 */
package stone.application.xml.classes;

/** Body of an authorisation request. */
public class AuthorisationRequestData {
    /**
     * A public field that is also read through getContextData and written through setContext.
     */
    public ContextData context;
    private Enviroment environment;
    private TransactionData transaction;

    public void setContext(ContextData value) { context = value; }
    public ContextData getContextData() { return context; }
    public Enviroment getEnvironment() { return environment; }
    public void setEnvironment(Enviroment value) { environment = value; }
    public TransactionData getTransaction() { return transaction; }
    public void setTransaction(TransactionData value) { transaction = value; }
}
