package br.com.calnolio.sdk.android.transport;

public final class R {
    private R() {}
}
