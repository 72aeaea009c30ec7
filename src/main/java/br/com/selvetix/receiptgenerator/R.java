package br.com.selvetix.receiptgenerator;

public final class R {
    private R(){}
    public static final class id {
        private id(){}
        public static int addressTextView = 2131297024;
        public static int checkedTextView = 2131297025;
        public static int companyNameTextView = 2131297026;
        public static int companyTaxIdTextView = 2131297027;
        public static int finalDateTextView = 2131297028;
        public static int hrEstablishmentName = 2131297029;
        public static int hrTxtCnpj = 2131297030;
        public static int hrTxtDate = 2131297031;
        public static int hrTxtStoneCode = 2131297032;
        public static int initialDateTextView = 2131297033;
        public static int orgLogoImageView = 2131297034;
        public static int qrCodeGroup = 2131297035;
        public static int reportTypeTextView = 2131297036;
        public static int rmrsHeaderRav = 2131297037;
        public static int rmrsLblDateReceivement = 2131297038;
        public static int rmrsLblLastAmount = 2131297039;
        public static int rmrsLblRequestAmount = 2131297040;
        public static int rmrsLblTax = 2131297041;
        public static int rmrsMessage = 2131297042;
        public static int rmrsTxtDateReceivement = 2131297043;
        public static int rmrsTxtLastAmount = 2131297044;
        public static int rmrsTxtRequestAmount = 2131297045;
        public static int rmrsTxtTax = 2131297046;
        public static int serialAndVersionTextView = 2131297047;
        public static int totalTransactionsApprovedTextView = 2131297048;
        public static int totalTransactionsCanceledTextView = 2131297049;
        public static int totalValueTextView = 2131297050;
        public static int valueCreditTextView = 2131297051;
        public static int valueDebitTextView = 2131297052;
        public static int valueQrCodeTextView = 2131297053;
        public static int valueVoucherTextView = 2131297054;
        public static int valueWalletTextView = 2131297055;
        public static int walletGroup = 2131297056;
    }
    public static final class layout {
        private layout(){}
        public static int receipt_manager_consolidated_report = 2131493632;
        public static int receipt_manager_header_rav = 2131493633;
        public static int receipt_manager_rav_spot = 2131493634;
    }
    public static final class string {
        private string(){}
        public static int receipt_manager_address = 2131690240;
        public static int receipt_manager_report_checked_in = 2131690241;
        public static int receipt_manager_report_final_date = 2131690242;
        public static int receipt_manager_report_initial_date = 2131690243;
        public static int receipt_manager_serial_with_version = 2131690244;
    }
}
