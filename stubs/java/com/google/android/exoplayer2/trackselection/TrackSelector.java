// Stand-in for ExoPlayer 2's TrackSelector (ExoPlayer 2 is not served by Maven Central for this build).
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
