package com.pspdfkit.framework;

public final class IntegerValue extends PdfValue {
    /**
     * Returns 0 both when the field is absent and when it stores 0, so callers cannot tell the two
     * apart.
     */
    public final int getValue() {
        int valueOffset = fieldOffset(4);
        // An offset of 0 means the field is absent.
        return valueOffset != 0 ? byteBuffer.getInt(valueOffset + bufferPosition) : 0;
    }

    /**
     * The element count of the vector in field 4, 0 when it is absent.
     */
    public final int length() {
        int vectorOffset = fieldOffset(4);
        return vectorOffset != 0 ? vectorLength(vectorOffset) : 0;
    }
}
