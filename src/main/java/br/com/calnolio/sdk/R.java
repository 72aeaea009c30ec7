package br.com.calnolio.sdk;

public final class R {
    private R() {}

    public static final class drawable {
        public static int reprint_background = 0x7f0700a8;
        public static int reprint_watermark = 0x7f0700a9;

        private drawable() {}
    }

    public static final class raw {
        public static int receipt_email_template = 0x7f0e0002;

        private raw() {}
    }

    public static final class string {
        public static int app_name = 0x7f0f0020;
        public static int approved = 0x7f0f0021;
        public static int cancelled_transaction = 0x7f0f0037;
        public static int client = 0x7f0f0038;
        public static int cvv_prompt_message = 0x7f0f0064;
        public static int cvv_prompt_positive_text = 0x7f0f0065;
        public static int cvv_prompt_title = 0x7f0f0066;
        public static int declined = 0x7f0f0067;
        public static int merchant_address = 0x7f0f0092;
        public static int receipt_of_transaction = 0x7f0f0113;
        public static int technical_error = 0x7f0f011a;
        public static int unknown_status = 0x7f0f0127;

        private string() {}
    }

    public static final class style {
        public static int customDialogTheme = 0x7f1001c9;

        private style() {}
    }
}
