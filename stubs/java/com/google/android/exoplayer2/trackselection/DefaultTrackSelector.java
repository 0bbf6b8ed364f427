// Stand-in for ExoPlayer 2's DefaultTrackSelector (ExoPlayer 2 is not served by Maven Central for this build).
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {
}
