package br.com.calnolio.selvetix.pin.layout;

/** Auto-generated class that declares the various resource objects used by this SDK. */
public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int stoneCancelColor = 2131034313;
        public static int stoneColorBlack = 2131034314;
        public static int stoneColorGreen500 = 2131034315;
        public static int stoneColorNeutral700 = 2131034316;
        public static int stoneColorPrimary = 2131034317;
        public static int stoneColorPrimaryDark = 2131034318;
        public static int stoneDeleteColor = 2131034319;
        public static int stonePinPasswordBackgroundColor = 2131034320;
    }

    public static final class dimen {
        private dimen() {}

        public static int cancel_key_padding = 2131099733;
        public static int delete_key_bottom_top_right_padding = 2131099760;
        public static int delete_key_left_padding = 2131099761;
        public static int enter_key_horizontal_padding = 2131099764;
        public static int enter_key_vertical_padding = 2131099765;
        public static int number_key_border_margin = 2131099799;
        public static int number_key_height = 2131099800;
        public static int number_key_horizontal_margin = 2131099801;
        public static int number_key_padding = 2131099802;
        public static int number_key_vertical_margin = 2131099803;
        public static int number_key_width = 2131099804;
        public static int number_nokey_vertical_margin = 2131099805;
    }

    public static final class drawable {
        private drawable() {}

        public static int cancel_key = 2131165273;
        public static int delete_key = 2131165312;
        public static int enter_key = 2131165313;
        public static int ic_cancel = 2131165324;
        public static int ic_delete = 2131165325;
        public static int ic_stone_logo = 2131165332;
        public static int number_key = 2131165347;
    }

    public static final class animator {
        private animator() {}

        public static int enter_key_selector = 2130837504;
    }

    public static final class id {
        private id() {}

        public static int btn_cancel = 2131296361;
        public static int btn_clear = 2131296362;
        public static int btn_digit0 = 2131296363;
        public static int btn_digit1 = 2131296364;
        public static int btn_digit2 = 2131296365;
        public static int btn_digit3 = 2131296366;
        public static int btn_digit4 = 2131296367;
        public static int btn_digit5 = 2131296368;
        public static int btn_digit6 = 2131296369;
        public static int btn_digit7 = 2131296370;
        public static int btn_digit8 = 2131296371;
        public static int btn_digit9 = 2131296372;
        public static int btn_enter = 2131296373;
        public static int input = 2131296492;
        public static int input_title = 2131296493;
    }

    public static final class layout {
        private layout() {}

        public static int nokeyboard = 2131492908;
        public static int regularkeyboard = 2131492957;
    }

    public static final class string {
        private string() {}

        public static int accessibility_skin_name = 2131689499;
        public static int input_title = 2131689605;
        public static int key_0 = 2131689607;
        public static int key_1 = 2131689608;
        public static int key_2 = 2131689609;
        public static int key_3 = 2131689610;
        public static int key_4 = 2131689611;
        public static int key_5 = 2131689612;
        public static int key_6 = 2131689613;
        public static int key_7 = 2131689614;
        public static int key_8 = 2131689615;
        public static int key_9 = 2131689616;
        public static int regular_skin_name = 2131689749;
        public static int stone_logo = 2131689752;
    }

    public static final class style {
        private style() {}

        public static int NumericKeyboardButton = 2131755177;
    }
}
