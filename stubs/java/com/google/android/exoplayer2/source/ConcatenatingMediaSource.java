// Stand-in for ExoPlayer 2's ConcatenatingMediaSource (ExoPlayer 2 is not served by Maven Central for this build).
package com.google.android.exoplayer2.source;

public final class ConcatenatingMediaSource implements MediaSource {

    private final MediaSource[] mMediaSources;

    public ConcatenatingMediaSource(MediaSource... mediaSources) {
        mMediaSources = mediaSources;
    }

    public MediaSource[] getMediaSources() {
        return mMediaSources;
    }
}
