// Stand-in for Firebase App Check's provider interface (sign-in service, not rebuilt).
package com.google.firebase.appcheck;

import com.google.android.gms.tasks.Task;

public interface AppCheckProvider {
    Task<AppCheckToken> getToken();
}
