// Stand-in for Facebook's AppEventsLogger (analytics service, not reachable here): logs nothing.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    public static void activateApp(Context context) {
    }
}
