package br.com.calnolio.selvetix;

public final class R {
  private R() {
  }

  public static final class string {
    public static int app_name = 2131689504;

    private string() {
    }
  }
}
