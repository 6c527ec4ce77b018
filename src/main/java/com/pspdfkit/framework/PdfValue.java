package com.pspdfkit.framework;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * A FlatBuffers table read in place from a little-endian buffer: {@link #bufferPosition} is the
 * table's position in {@link #byteBuffer}, and fields are found through the table's vtable.
 */
public class PdfValue {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public int bufferPosition;
    public ByteBuffer byteBuffer;

    /**
     * Returns the offset of the field with the given vtable offset, relative to the table, or 0
     * when the table does not hold the field.
     */
    public int fieldOffset(int vtableOffset) {
        // A table begins with a signed offset back to its vtable: vtable position is table
        // position minus that value.
        int vtable = bufferPosition - byteBuffer.getInt(bufferPosition);
        // The vtable's first short is its own size in bytes; offsets at or past it mean the field
        // is absent. A vtable of size 8 holds only offsets 4 and 6.
        return vtableOffset < byteBuffer.getShort(vtable) ? byteBuffer.getShort(vtable + vtableOffset) : 0;
    }

    /** Follows the reference stored at the given absolute position. */
    public int indirect(int offset) {
        return offset + byteBuffer.getInt(offset);
    }

    /** Reads the string referenced at the given absolute position. */
    public String readString(int offset) {
        // A string is a 4-byte length followed by its bytes; the length does not count the
        // trailing zero.
        offset += byteBuffer.getInt(offset);
        int length = byteBuffer.getInt(offset);
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            // Bytes are read by absolute index, so the buffer's position is never changed.
            bytes[i] = byteBuffer.get(offset + 4 + i);
        }
        return new String(bytes, UTF_8);
    }

    /** Returns the element count of the vector field at the given table-relative offset. */
    public int vectorLength(int offset) {
        offset += bufferPosition;
        // Follows the field's reference to the vector, whose first int is its element count.
        offset += byteBuffer.getInt(offset);
        return byteBuffer.getInt(offset);
    }

    /** Returns the absolute position of the first element of the vector field at the given offset. */
    public int vectorStart(int offset) {
        offset += bufferPosition;
        // The 4 skips the vector's length prefix.
        return offset + byteBuffer.getInt(offset) + 4;
    }
}
