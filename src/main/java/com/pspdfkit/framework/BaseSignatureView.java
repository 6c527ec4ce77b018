package com.pspdfkit.framework;

import java.nio.ByteBuffer;

/**
 * A FlatBuffers struct read in place: its fields sit at fixed offsets from
 * {@link #bufferPosition} in {@link #byteBuffer}.
 */
public class BaseSignatureView {
    /**
     * The absolute index in byteBuffer where this struct's first field starts.
     */
    public int bufferPosition;
    public ByteBuffer byteBuffer;
}
