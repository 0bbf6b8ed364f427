// Stand-in for ExoPlayer 2's SimpleExoPlayer: a media player is a device, so this one keeps state only and plays no sound.
package com.google.android.exoplayer2;

import android.media.MediaMetadataRetriever;

import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements ExoPlayer {

    private List<EventListener> mListeners = new ArrayList<>();
    private long[] mDurations = new long[0];
    private int mPlaybackState = STATE_IDLE;
    private boolean mPlayWhenReady;
    private int mWindowIndex;
    private long mPosition;

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        mListeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        MediaSource[] sources;
        if (mediaSource instanceof ConcatenatingMediaSource) {
            sources = ((ConcatenatingMediaSource) mediaSource).getMediaSources();
        } else {
            sources = new MediaSource[]{mediaSource};
        }
        mDurations = new long[sources.length];
        for (int i = 0; i < sources.length; i++) {
            mDurations[i] = readDuration(((ExtractorMediaSource) sources[i]).getUri().getPath());
        }
        mWindowIndex = 0;
        mPosition = 0;
        // Here prepare reaches STATE_READY at once and notifies listeners within this call, unlike
        // ExoPlayer, which prepares asynchronously and reports buffering first.
        mPlaybackState = STATE_READY;
        notifyState();
    }

    private static long readDuration(String path) {
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        String d = null;
        try {
            r.setDataSource(path);
            d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (RuntimeException e) {
            // A file that cannot be read counts as 0 ms.
        }
        try {
            r.release();
        } catch (IOException e) {
            // Nothing was held.
        }
        try {
            return Long.parseLong(d);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        mPlayWhenReady = playWhenReady;
        notifyState();
    }

    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    public void seekTo(long positionMs) {
        // Position changes only through seekTo and STATE_ENDED is never reached, unlike ExoPlayer,
        // whose position advances during playback.
        mPosition = positionMs;
    }

    public void seekTo(int windowIndex, long positionMs) {
        if (windowIndex < 0 || (windowIndex >= mDurations.length && windowIndex != 0)) {
            throw new IllegalSeekPositionException();
        }
        mWindowIndex = windowIndex;
        mPosition = positionMs;
    }

    public long getCurrentPosition() {
        return mPosition;
    }

    public long getDuration() {
        return mWindowIndex < mDurations.length ? mDurations[mWindowIndex] : 0;
    }

    public int getCurrentWindowIndex() {
        return mWindowIndex;
    }

    public void release() {
        mListeners.clear();
        mPlayWhenReady = false;
        mPlaybackState = STATE_IDLE;
    }

    private void notifyState() {
        for (EventListener listener : mListeners) {
            listener.onPlayerStateChanged(mPlayWhenReady, mPlaybackState);
        }
    }
}
