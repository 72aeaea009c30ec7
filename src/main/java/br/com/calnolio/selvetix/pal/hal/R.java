package br.com.calnolio.selvetix.pal.hal;

/** Resource ids of the PAL adapter, as the application packages them. */
public final class R {
    private R() {}

    public static final class layout {
        private layout() {}

        public static int regularkeyboard = 2131492957;
    }

    public static final class raw {
        private raw() {}

        public static int beeping_sound = 2131623936;
    }

    public static final class string {
        private string() {}

        public static int accessibility_skin_name = 2131689499;
        public static int regular_skin_name = 2131689749;
    }
}
