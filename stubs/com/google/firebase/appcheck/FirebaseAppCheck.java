// Stand-in for Firebase App Check (sign-in service, not rebuilt): keeps the installed factory's
// provider for the default app and asks it for a token; no token is sent anywhere.
package com.google.firebase.appcheck;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

public class FirebaseAppCheck {
    private static final FirebaseAppCheck INSTANCE = new FirebaseAppCheck();
    private AppCheckProvider provider;

    public static FirebaseAppCheck getInstance() {
        return INSTANCE;
    }

    public void installAppCheckProviderFactory(AppCheckProviderFactory factory) {
        provider = factory.create(FirebaseApp.getInstance());
    }

    /**
     * forceRefresh is ignored and nothing is cached; Firebase caches tokens.
     */
    public Task<AppCheckToken> getAppCheckToken(boolean forceRefresh) {
        return provider.getToken();
    }
}
