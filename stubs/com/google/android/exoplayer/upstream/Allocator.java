/*
 * Stand-in for ExoPlayer v1 (r1.5-era API), which no registry serves; see ExoPlayer.
 */
package com.google.android.exoplayer.upstream;

/**
 * Hands out the memory that loaded media goes into. The stand-in loads no samples.
 */
public interface Allocator {
}
