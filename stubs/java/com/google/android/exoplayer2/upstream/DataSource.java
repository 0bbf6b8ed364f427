// Stand-in for ExoPlayer 2's DataSource (ExoPlayer 2 is not served by Maven Central for this build).
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
