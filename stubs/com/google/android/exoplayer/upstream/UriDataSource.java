/*
 * Stand-in for ExoPlayer v1 (r1.5-era API), which no registry serves; see ExoPlayer.
 */
package com.google.android.exoplayer.upstream;

/**
 * A {@link DataSource} that reads from a URI.
 */
public interface UriDataSource extends DataSource {
}
