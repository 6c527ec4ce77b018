/*
 * Reads a table from a ByteBuffer holding a vector of item tables, an inline header struct, two
 * boolean flags and a metadata table. Each accessor asks fieldOffset for its field slot, and a
 * result of 0 means the field is absent, which yields null, 0 or false. Child objects are bound to
 * the same buffer, so reads are views over it, never copies.
 */
package com.pspdfkit.framework;

import java.nio.ByteBuffer;

public final class ItemVectorTable extends PdfValue {
    public final ItemVectorTable init(int index, ByteBuffer byteBuffer) {
        this.bufferPosition = index;
        this.byteBuffer = byteBuffer;
        return this;
    }

    /**
     * Element j is reached through indirect at vectorStart(o) + j * 4, and there is no bounds
     * check, so callers keep j within 0..getLength()-1. A new object is allocated even when null
     * is returned.
     */
    public final ItemVectorTable getItem(int j) {
        ItemVectorTable obj = new ItemVectorTable();
        int o = fieldOffset(10);
        if (o != 0) {
            return obj.init(indirect(vectorStart(o) + j * 4), byteBuffer);
        } else {
            return null;
        }
    }

    public final int getLength() {
        int o = fieldOffset(10);
        if (o != 0) {
            return vectorLength(o);
        } else {
            return 0;
        }
    }

    public final ValueStruct getHeader() {
        ValueStruct obj = new ValueStruct();
        int o = fieldOffset(12);
        if (o != 0) {
            // The header is bound directly at bufferPosition + o with no indirect step, unlike
            // getMetadata, which follows a stored reference.
            return obj.init(bufferPosition + o, byteBuffer);
        } else {
            return null;
        }
    }

    public final boolean isEnabled() {
        int o = fieldOffset(14);
        if (o != 0) {
            // Any nonzero byte counts as true.
            return 0 != byteBuffer.get(o + bufferPosition);
        } else {
            return false;
        }
    }

    public final boolean isVisible() {
        int o = fieldOffset(16);
        if (o != 0) {
            return 0 != byteBuffer.get(o + bufferPosition);
        } else {
            return false;
        }
    }

    public final MetadataTable getMetadata() {
        MetadataTable obj = new MetadataTable();
        int o = fieldOffset(18);
        if (o != 0) {
            return obj.init(indirect(o + bufferPosition), byteBuffer);
        } else {
            return null;
        }
    }
}
