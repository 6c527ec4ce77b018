package com.pspdfkit.framework;

/**
 * The 12-byte FlatBuffers point struct: x and y floats followed by an unused float.
 */
public final class PointStruct extends BaseSignatureView {
}
