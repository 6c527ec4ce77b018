package com.pspdfkit.framework;

import java.nio.ByteBuffer;

/**
 * A FlatBuffers struct holding one unsigned 32-bit value, such as a color.
 */
public final class TableRef extends BaseSignatureView {

    public final TableRef init(int index, ByteBuffer byteBuffer) {
        this.bufferPosition = index;
        this.byteBuffer = byteBuffer;
        return this;
    }

    public final long value() {
        // The int is read signed and masked to 32 bits, so all bits set yields 4294967295 instead
        // of -1.
        return byteBuffer.getInt(bufferPosition) & 0xFFFFFFFFL;
    }
}
