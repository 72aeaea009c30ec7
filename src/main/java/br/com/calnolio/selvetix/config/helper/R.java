package br.com.calnolio.selvetix.config.helper;

public final class R {
  private R() {
  }

  public static final class color {
    public static int body = 2131034146;

    public static int body_dark = 2131034147;

    public static int border_high = 2131034149;

    public static int border_high_dark = 2131034150;

    public static int border_low = 2131034151;

    public static int border_low_dark = 2131034152;

    public static int border_medium = 2131034153;

    public static int border_medium_dark = 2131034154;

    public static int help = 2131034205;

    public static int help_dark = 2131034206;

    public static int help_high = 2131034207;

    public static int help_high_dark = 2131034208;

    public static int help_hover = 2131034209;

    public static int help_hover_dark = 2131034210;

    public static int help_overlay = 2131034211;

    public static int help_overlay_dark = 2131034212;

    public static int help_overlay_hover = 2131034213;

    public static int help_overlay_hover_dark = 2131034214;

    public static int info = 2131034217;

    public static int info_dark = 2131034218;

    public static int info_high = 2131034219;

    public static int info_high_dark = 2131034220;

    public static int info_hover = 2131034221;

    public static int info_hover_dark = 2131034222;

    public static int info_overlay = 2131034223;

    public static int info_overlay_dark = 2131034224;

    public static int info_overlay_hover = 2131034225;

    public static int info_overlay_hover_dark = 2131034226;

    public static int negative = 2131034239;

    public static int negative_dark = 2131034240;

    public static int negative_high = 2131034241;

    public static int negative_high_dark = 2131034242;

    public static int negative_hover = 2131034243;

    public static int negative_hover_dark = 2131034244;

    public static int negative_overlay = 2131034245;

    public static int negative_overlay_dark = 2131034246;

    public static int negative_overlay_hover = 2131034247;

    public static int negative_overlay_hover_dark = 2131034248;

    public static int neutral = 2131034249;

    public static int neutral_dark = 2131034250;

    public static int neutral_high = 2131034251;

    public static int neutral_high_dark = 2131034252;

    public static int neutral_hover = 2131034253;

    public static int neutral_hover_dark = 2131034254;

    public static int neutral_low = 2131034255;

    public static int neutral_low_dark = 2131034256;

    public static int neutral_overlay = 2131034257;

    public static int neutral_overlay_dark = 2131034258;

    public static int neutral_overlay_hover = 2131034259;

    public static int neutral_overlay_hover_dark = 2131034260;

    public static int on_color = 2131034264;

    public static int on_color_dark = 2131034265;

    public static int on_color_high = 2131034266;

    public static int on_color_high_dark = 2131034267;

    public static int on_color_low = 2131034268;

    public static int on_color_low_dark = 2131034269;

    public static int on_color_overlay = 2131034270;

    public static int on_color_overlay_dark = 2131034271;

    public static int on_color_overlay_hover = 2131034272;

    public static int on_color_overlay_hover_dark = 2131034273;

    public static int positive = 2131034274;

    public static int positive_dark = 2131034275;

    public static int positive_high = 2131034276;

    public static int positive_high_dark = 2131034277;

    public static int positive_hover = 2131034278;

    public static int positive_hover_dark = 2131034279;

    public static int positive_overlay = 2131034280;

    public static int positive_overlay_dark = 2131034281;

    public static int positive_overlay_hover = 2131034282;

    public static int positive_overlay_hover_dark = 2131034283;

    public static int primary = 2131034285;

    public static int primary_dark = 2131034286;

    public static int primary_high = 2131034289;

    public static int primary_high_dark = 2131034290;

    public static int primary_hover = 2131034291;

    public static int primary_hover_dark = 2131034292;

    public static int primary_overlay = 2131034295;

    public static int primary_overlay_dark = 2131034296;

    public static int primary_overlay_hover = 2131034297;

    public static int primary_overlay_hover_dark = 2131034298;

    public static int surface = 2131034321;

    public static int surface_dark = 2131034322;

    public static int surface_high = 2131034323;

    public static int surface_high_dark = 2131034324;

    public static int surface_high_hover = 2131034325;

    public static int surface_high_hover_dark = 2131034326;

    public static int surface_hover = 2131034327;

    public static int surface_hover_dark = 2131034328;

    public static int surface_primary = 2131034329;

    public static int surface_primary_dark = 2131034330;

    public static int surface_primary_hover = 2131034331;

    public static int surface_primary_hover_dark = 2131034332;

    public static int warning = 2131034341;

    public static int warning_dark = 2131034342;

    public static int warning_high = 2131034343;

    public static int warning_high_dark = 2131034344;

    public static int warning_hover = 2131034345;

    public static int warning_hover_dark = 2131034346;

    public static int warning_overlay = 2131034347;

    public static int warning_overlay_dark = 2131034348;

    public static int warning_overlay_hover = 2131034349;

    public static int warning_overlay_hover_dark = 2131034350;

    private color() {
    }
  }

  public static final class drawable {
    public static int ic_receipt_org_logo = 2131165331;

    private drawable() {
    }
  }

  public static final class string {
    public static int activation_config = 2131689500;

    public static int auth_config = 2131689506;

    public static int organization = 2131689629;

    public static int organization_name = 2131689630;

    public static int organization_phone_number = 2131689631;

    public static int theme_config = 2131689766;

    private string() {
    }
  }
}
