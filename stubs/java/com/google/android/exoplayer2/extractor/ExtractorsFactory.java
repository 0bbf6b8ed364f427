// Stand-in for ExoPlayer 2's ExtractorsFactory (ExoPlayer 2 is not served by Maven Central for this build).
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
