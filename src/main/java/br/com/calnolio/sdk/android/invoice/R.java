package br.com.calnolio.sdk.android.invoice;

public final class R {
    private R() {}
}
