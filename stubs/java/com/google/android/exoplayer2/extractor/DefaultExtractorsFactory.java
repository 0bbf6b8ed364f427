// Stand-in for ExoPlayer 2's DefaultExtractorsFactory (ExoPlayer 2 is not served by Maven Central for this build).
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
