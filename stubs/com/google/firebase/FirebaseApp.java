// Stand-in for Firebase's FirebaseApp (com.google.firebase:firebase-common): there is no Firebase project here; one app is kept.
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {
    private static FirebaseApp instance;

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
