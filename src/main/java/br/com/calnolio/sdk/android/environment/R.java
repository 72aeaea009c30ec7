package br.com.calnolio.sdk.android.environment;

public final class R {
    private R() {}
}
