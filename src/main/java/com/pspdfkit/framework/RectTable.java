/*
 * Binds a rectangle of four floats to a position in a ByteBuffer, and its static builder writes
 * such a rectangle through a BufferBuilder.
 */
package com.pspdfkit.framework;

import java.nio.ByteBuffer;

public final class RectTable extends BaseSignatureView {
    /**
     * Returns this, so one instance can be rebound and reused across reads.
     */
    public final RectTable init(int index, ByteBuffer byteBuffer) {
        this.bufferPosition = index;
        this.byteBuffer = byteBuffer;
        return this;
    }

    // Writes the four floats in reverse order and returns the struct's offset.
    public static int createRect(BufferBuilder builder, float left, float top, float right,
                                 final float bottom) {
        builder.prep(4, 16);
        builder.putFloat(bottom);
        builder.putFloat(right);
        builder.putFloat(top);
        builder.putFloat(left);
        return builder.offset();
    }
}
