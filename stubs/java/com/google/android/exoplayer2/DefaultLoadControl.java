// Stand-in for ExoPlayer 2's DefaultLoadControl (ExoPlayer 2 is not served by Maven Central for this build).
package com.google.android.exoplayer2;

public final class DefaultLoadControl implements LoadControl {
}
