/*
 * Wraps a table whose one field refers to another table, and copyTo rebinds a caller-supplied
 * PdfValue to that referenced table.
 */
package com.pspdfkit.framework;

import java.nio.ByteBuffer;

public final class MetadataTable extends PdfValue {
    public final MetadataTable init(int index, ByteBuffer byteBuffer) {
        this.bufferPosition = index;
        this.byteBuffer = byteBuffer;
        return this;
    }

    // Points the output at the table referenced by the field at offset 10.
    public final PdfValue copyTo(PdfValue output) {
        int o = fieldOffset(10);
        if (o != 0) {
            int address = o + this.bufferPosition;
            // The stored int is relative to its own position: with bufferPosition 100 and o 8, an
            // int of 40 at 108 puts the output at 148. When the field is absent, output is left
            // unchanged and null is returned.
            address += this.byteBuffer.getInt(address);
            output.bufferPosition = address;
            output.byteBuffer = byteBuffer;
            return output;
        } else {
            return null;
        }
    }
}
