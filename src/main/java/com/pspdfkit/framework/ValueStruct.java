/*
 * init points the struct at a buffer position and returns it for chained reads, so it must come
 * before getValue. getValue masks the int read there to a long, so an int of -1 reads as
 * 4294967295.
 */
package com.pspdfkit.framework;

import java.nio.ByteBuffer;

/**
 * A FlatBuffers struct holding one unsigned 32-bit value.
 */
public final class ValueStruct extends BaseSignatureView {

    public final ValueStruct init(int index, ByteBuffer byteBuffer) {
        this.bufferPosition = index;
        this.byteBuffer = byteBuffer;
        return this;
    }

    public final long getValue() {
        return byteBuffer.getInt(bufferPosition) & 0xFFFFFFFFL;
    }
}
