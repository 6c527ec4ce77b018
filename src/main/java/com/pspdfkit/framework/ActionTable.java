package com.pspdfkit.framework;

import java.nio.ByteBuffer;

/**
 * The FlatBuffers table of a link annotation's action.
 */
public final class ActionTable extends PdfValue {

    /**
     * Points this object at a table in the buffer; returns itself so calls chain.
     */
    public final ActionTable init(int index, ByteBuffer byteBuffer) {
        this.bufferPosition = index;
        this.byteBuffer = byteBuffer;
        return this;
    }
}
