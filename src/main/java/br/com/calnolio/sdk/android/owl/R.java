package br.com.calnolio.sdk.android.owl;

public final class R {
    private R() {}
}
