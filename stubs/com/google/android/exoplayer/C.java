/*
 * Stand-in for ExoPlayer v1 (r1.5-era API), which no registry serves; see ExoPlayer.
 */
package com.google.android.exoplayer;

/**
 * Constants.
 */
public final class C {

    /** A length that is not known, or "to the end". */
    public static final int LENGTH_UNBOUNDED = -1;

    /** Returned by a read at the end of the input. */
    public static final int RESULT_END_OF_INPUT = -1;

    private C() {
    }
}
