package stone.application.xml.classes;

/** An authorisation response message. */
public class AcceptorAuthorisationResponse {
    /**
     * There are no setters in this class. Its fields stay null unless something fills them by
     * reflection, such as a deserializer.
     */
    private Data data;

    public Data getData() { return data; }

    /** Body of the response. */
    public static class Data {
        /**
         * Null when the response had no authorisation body.
         */
        private AuthorisationResponse authorisationResponse;

        public AuthorisationResponse getAuthorisationResponse() { return authorisationResponse; }
    }

    /** The transaction as the acquirer answered it, and its outcome. */
    public static class AuthorisationResponse {
        /**
         * The transaction as answered. It has no setter, like every field of this response.
         */
        private TransactionData transaction;
        private TransactionResponse transactionResponse;

        public TransactionData getTransaction() { return transaction; }

        public TransactionResponse getTransactionResponse() { return transactionResponse; }
    }

    /**
     * Outcome of the authorisation. Only the balance is read from it here.
     */
    public static class TransactionResponse {
        private Balance balance;

        public Balance getBalance() { return balance; }
    }

    /** Balance left on a voucher card. */
    public static class Balance {
        /**
         * Kept as the text received, so parse it before any arithmetic. It is null when the card
         * reported no balance.
         */
        private String amount;

        public String getAmount() { return amount; }
    }
}
