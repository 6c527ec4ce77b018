package com.pspdfkit.framework;

public final class IntegerValue extends PdfValue {
    /**
     * Returns 0 both when the field is absent and when it stores 0, so callers cannot tell the two
     * apart.
     */
    public final int getValue() {
        int valueOffset = getFieldOffset(4);
        // An offset of 0 means the field is absent.
        return valueOffset != 0 ? readInt(valueOffset) : 0;
    }
}
