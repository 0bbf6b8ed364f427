// Stand-in for ExoPlayer 2's LoadControl (ExoPlayer 2 is not served by Maven Central for this build).
package com.google.android.exoplayer2;

public interface LoadControl {
}
