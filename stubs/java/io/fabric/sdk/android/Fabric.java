// Stand-in for Fabric's kit loader (crash reporting service, not reachable here): does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
