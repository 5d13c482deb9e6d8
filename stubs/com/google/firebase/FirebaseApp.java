package com.google.firebase;

import android.content.Context;

/**
 * Plain stand-in for FirebaseApp (Firebase is not served; a push service is outside and is not rebuilt).
 */
public class FirebaseApp {

    private static FirebaseApp instance;

    /**
     * Firebase gives null when the resources hold no Firebase options; this stub always gives one
     * instance.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
