package br.com.calnolio.sdk.android.commons;

public final class R {
    private R() {}
}
