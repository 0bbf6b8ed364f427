// Stand-in for ExoPlayer 2's DefaultDataSourceFactory (ExoPlayer 2 is not served by Maven Central for this build).
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter bandwidthMeter) {
    }
}
