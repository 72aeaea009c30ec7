package br.com.calnolio.sdk.android.auth;

public final class R {
    private R() {}
}
