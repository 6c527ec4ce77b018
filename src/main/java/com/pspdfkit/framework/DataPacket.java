/*
 * Points inherited fields at a byte buffer and index; init returns itself for chaining.
 */
package com.pspdfkit.framework;

import java.nio.ByteBuffer;

public final class DataPacket extends BaseSignatureView {

    public final DataPacket init(int index, ByteBuffer byteBuffer) {
        this.bufferPosition = index;
        this.byteBuffer = byteBuffer;
        return this;
    }

}
