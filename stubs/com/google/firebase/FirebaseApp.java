// Stand-in for Firebase's FirebaseApp (sign-in service, not rebuilt): one default app by name.
package com.google.firebase;

public class FirebaseApp {
    private static final FirebaseApp DEFAULT = new FirebaseApp("[DEFAULT]");
    private final String name;

    private FirebaseApp(String name) {
        this.name = name;
    }

    /**
     * This never throws; Firebase throws when no app is initialized.
     */
    public static FirebaseApp getInstance() {
        return DEFAULT;
    }

    public String getName() {
        return name;
    }
}
