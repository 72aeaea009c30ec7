package br.com.calnolio.sdk.android.infrastructure;

public final class R {
    private R() {}
}
