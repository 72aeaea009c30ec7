/*
 * Completion body with the Enviroment and TransactionData of the other bodies but no context part.
 */
package stone.application.xml.classes;

/** Body of a completion advice. */
public class CompletionAdviceData {
    private Enviroment environment;
    private TransactionData transaction;

    public Enviroment getEnvironment() { return environment; }
    public void setEnvironment(Enviroment value) { environment = value; }
    public TransactionData getTransaction() { return transaction; }
    public void setTransaction(TransactionData value) { transaction = value; }
}
