// Stand-in for ExoPlayer 2's Util (ExoPlayer 2 is not served by Maven Central for this build).
package com.google.android.exoplayer2.util;

import android.content.Context;

public final class Util {

    public static String getUserAgent(Context context, String applicationName) {
        return applicationName;
    }
}
