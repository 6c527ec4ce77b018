package com.pspdfkit.datastructures;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

/**
 * A range of characters (or pages) given by its start position and length. Ranges sort by start
 * position, then by length.
 */
public final class Range implements Comparable<Range> {

    @IntRange(from = 0) private final int startPosition;
    @IntRange(from = 0) private final int length;

    public Range(@IntRange(from = 0) int startPosition, @IntRange(from = 0) int length) {
        this.startPosition = startPosition;
        this.length = length;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public int getLength() {
        return length;
    }

    /** The position just past the last character of the range. */
    public int getEndPosition() {
        // Exclusive end: Range(5, 3) covers 5, 6 and 7 and returns 8. The int sum wraps when start
        // plus length exceeds Integer.MAX_VALUE.
        return startPosition + length;
    }

    @Override
    public int compareTo(@NonNull Range other) {
        // Integer.compare avoids the overflow that subtraction could cause. The order agrees with
        // equals: compareTo returns 0 only for equal start and length.
        return startPosition != other.startPosition
                ? Integer.compare(startPosition, other.startPosition) : Integer.compare(length, other.length);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Range)) return false;
        Range range = (Range) o;
        return startPosition == range.startPosition && length == range.length;
    }

    @Override
    public int hashCode() {
        // Collisions are possible: Range(1, 0) and Range(0, 31) both hash to 31.
        return 31 * startPosition + length;
    }

    @Override
    public String toString() {
        return "Range{" + startPosition + ", " + length + "}";
    }
}
