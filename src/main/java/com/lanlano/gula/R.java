package com.lanlano.gula;

public final class R {
    private R(){}
    public static final class drawable {
        private drawable(){}
        public static int launch_background = 2131165333;
    }
    public static final class mipmap {
        private mipmap(){}
        public static int ic_launcher = 2131558400;
    }
    public static final class string {
        private string(){}
        public static int app_name = 2131689504;
        public static int default_web_client_id = 2131689576;
        public static int firebase_database_url = 2131689591;
        public static int flutter_downloader_notification_canceled = 2131689592;
        public static int flutter_downloader_notification_channel_description = 2131689593;
        public static int flutter_downloader_notification_channel_name = 2131689594;
        public static int flutter_downloader_notification_complete = 2131689595;
        public static int flutter_downloader_notification_failed = 2131689596;
        public static int flutter_downloader_notification_in_progress = 2131689597;
        public static int flutter_downloader_notification_paused = 2131689598;
        public static int flutter_downloader_notification_started = 2131689599;
        public static int gcm_defaultSenderId = 2131689600;
        public static int google_api_key = 2131689601;
        public static int google_app_id = 2131689602;
        public static int google_crash_reporting_api_key = 2131689603;
        public static int google_storage_bucket = 2131689604;
        public static int project_id = 2131689633;
    }
    public static final class style {
        private style(){}
        public static int LaunchTheme = 2131755175;
        public static int NormalTheme = 2131755176;
    }
    public static final class xml {
        private xml(){}
        public static int filepaths = 2131886080;
    }
}
