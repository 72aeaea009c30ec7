// Stand-in for Firebase App Check's provider factory interface (sign-in service, not rebuilt).
package com.google.firebase.appcheck;

import com.google.firebase.FirebaseApp;

public interface AppCheckProviderFactory {
    AppCheckProvider create(FirebaseApp firebaseApp);
}
