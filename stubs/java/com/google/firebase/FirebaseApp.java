// Stand-in for Firebase's app setup (Google services, not reachable here): does nothing.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    public static void initializeApp(Context context) {
    }
}
