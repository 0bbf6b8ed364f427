// Stand-in for ExoPlayer 2's DefaultBandwidthMeter (ExoPlayer 2 is not served by Maven Central for this build).
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
