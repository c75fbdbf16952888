// Stand-in for the Firebase core SDK (needs Google's cloud and its config): initializing does
// nothing but hand back one local instance.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static final FirebaseApp INSTANCE = new FirebaseApp();

    public static FirebaseApp initializeApp(Context context) {
        return INSTANCE;
    }
}
