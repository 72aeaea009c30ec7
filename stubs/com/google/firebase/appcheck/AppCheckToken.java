// Stand-in for Firebase App Check's token type (sign-in service, not rebuilt).
package com.google.firebase.appcheck;

public abstract class AppCheckToken {
    public abstract String getToken();

    public abstract long getExpireTimeMillis();
}
