package com.pspdfkit.framework;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Builds a FlatBuffers buffer back to front, the way annotation properties are handed to the
 * native layer: vectors, strings and tables are written from the end of {@link #dataBuffer}
 * towards its start, and {@link #space} is the index of the first written byte.
 */
public final class BufferBuilder {

    public static final Charset charset = Charset.forName("UTF-8");

    private static final int SIZEOF_SHORT = 2;
    private static final int SIZEOF_INT = 4;

    public ByteBuffer dataBuffer;
    /** Index of the first written byte; everything from here to the end is the data. */
    public int space;
    /** The largest alignment used so far. */
    public int minalign = 1;
    public boolean finished = false;
    /** Whether fields holding their default value are written too. */
    public boolean forceDefaults = false;

    private int[] vtable = null;
    private int vtableInUse = 0;
    private boolean nested = false;
    private int objectStart;
    private int[] vtables = new int[16];
    private int numVtables = 0;
    private int vectorNumElems = 0;

    public BufferBuilder(int initialSize) {
        // A size of 0 would stay 0 when grow doubles it, so the buffer always starts with at least
        // one byte.
        if (initialSize <= 0) {
            initialSize = 1;
        }
        dataBuffer = ByteBuffer.allocate(initialSize).order(ByteOrder.LITTLE_ENDIAN);
        // Nothing is written yet: space sits at the capacity and offset() is 0.
        space = initialSize;
    }

    /** The offset of the data written so far, counted from the end of the buffer. */
    public int offset() {
        // Offsets are counted from the end because grow keeps the data at the end, so they stay
        // valid across growth.
        return dataBuffer.capacity() - space;
    }

    public void pad(int byteSize) {
        for (int i = 0; i < byteSize; i++) {
            dataBuffer.put(--space, (byte) 0);
        }
    }

    /**
     * Prepares to write an element of the given size after additionalBytes more bytes, growing
     * the buffer and padding so that the element is aligned to its size.
     */
    public void prep(int size, int additionalBytes) {
        if (size > minalign) {
            minalign = size;
        }
        // This is the padding that makes (written + additionalBytes + padding) a multiple of size,
        // which works only because size is a power of two. For example, 6 bytes written,
        // additionalBytes 0 and size 4 give a padding of 2, for 8 in all.
        int alignSize = ((~(dataBuffer.capacity() - space + additionalBytes)) + 1) & (size - 1);
        // Grows until the padding, the element and the additional bytes all fit in front of space.
        while (space < alignSize + size + additionalBytes) {
            int oldBufSize = dataBuffer.capacity();
            dataBuffer = grow(dataBuffer);
            // The old data moved to the end of the bigger buffer, so space moves by the amount
            // gained.
            space += dataBuffer.capacity() - oldBufSize;
        }
        pad(alignSize);
    }

    private static ByteBuffer grow(ByteBuffer old) {
        int oldSize = old.capacity();
        // At 2^30 bytes or more, doubling would overflow int.
        if ((oldSize & 0xC0000000) != 0) {
            throw new AssertionError("FlatBuffers: cannot grow buffer beyond 2 gigabytes.");
        }
        int newSize = oldSize << 1;
        // put copies from the position onward, so the whole old buffer is copied.
        old.position(0);
        ByteBuffer grown = ByteBuffer.allocate(newSize).order(ByteOrder.LITTLE_ENDIAN);
        // The old bytes go to the end, which keeps offsets counted from the end unchanged.
        grown.position(newSize - oldSize);
        grown.put(old);
        return grown;
    }

    /**
     * The put methods skip prep, so the caller must already have made room and aligned for them.
     */
    public void putShort(short x) {
        dataBuffer.putShort(space -= SIZEOF_SHORT, x);
    }

    public void putInt32(int x) {
        dataBuffer.putInt(space -= SIZEOF_INT, x);
    }

    public void putFloat(float x) {
        dataBuffer.putFloat(space -= 4, x);
    }

    public void addByte(byte x) {
        prep(1, 0);
        dataBuffer.put(space -= 1, x);
    }

    public void addShort(short x) {
        prep(SIZEOF_SHORT, 0);
        putShort(x);
    }

    public void addInt(int x) {
        prep(SIZEOF_INT, 0);
        putInt32(x);
    }

    public void addFloat32(float x) {
        prep(4, 0);
        putFloat(x);
    }

    /** Adds a reference to data written earlier at the given offset. */
    public void addOffset(int off) {
        prep(SIZEOF_INT, 0);
        // A reference can only point at data already written, that is, at a smaller offset.
        if (off > offset()) {
            throw new AssertionError("FlatBuffers: offset points forward.");
        }
        // The value is relative to where this int lands. For example, with offset() at 20 after
        // prep and off at 8, the int sits at 24 and stores 16.
        putInt32(offset() - off + SIZEOF_INT);
    }

    public void startVector(int elemSize, int numElems, int alignment) {
        notNested();
        vectorNumElems = numElems;
        // The first prep aligns the length int written after the elements, the second the elements
        // themselves. For example, 3 shorts need 6 bytes.
        prep(SIZEOF_INT, elemSize * numElems);
        prep(alignment, elemSize * numElems);
        nested = true;
    }

    public int endVector() {
        if (!nested) {
            throw new AssertionError("FlatBuffers: endVector called without startVector");
        }
        nested = false;
        // The length is written last, so it lies in front of the elements, and the returned offset
        // points at it.
        putInt32(vectorNumElems);
        return offset();
    }

    /** Ends a struct written in place and returns its offset. */
    public int endStruct() {
        // Keeps no bookkeeping of its own: the struct's fields must have been written just before,
        // with the add methods.
        return offset();
    }

    public void startFieldTable(int numFields) {
        notNested();
        if (vtable == null || vtable.length < numFields) {
            // The array is reused across tables, and only the first numFields slots are cleared.
            vtable = new int[numFields];
        }
        vtableInUse = numFields;
        Arrays.fill(vtable, 0, vtableInUse, 0);
        nested = true;
        // Offsets stored into vtable are later taken relative to this start.
        objectStart = offset();
    }

    /** Records that the value just written is the field with the given slot. */
    public void slot(int slot) {
        // The slot must be below the numFields passed to startFieldTable.
        vtable[slot] = offset();
    }

    public void writeOffsetField(int slot, int value) {
        // A zero reference is left out unless forceDefaults is set, and a reader then gets the
        // default.
        if (forceDefaults || value != 0) {
            addOffset(value);
            slot(slot);
        }
    }

    /** Adds a struct that was written in place just before, as the field with the given slot. */
    public void writeStructField(int slot, int value) {
        if (value != 0) {
            // The struct must be the very last thing written before this call.
            if (value != offset()) {
                throw new AssertionError("FlatBuffers: struct must be serialized inline.");
            }
            slot(slot);
        }
    }

    public void writeFloatField(int slot, float value) {
        if (forceDefaults || value != 0f) {
            addFloat32(value);
            slot(slot);
        }
    }

    public void writeBooleanField(int slot, boolean value) {
        if (forceDefaults || value) {
            addByte((byte) (value ? 1 : 0));
            slot(slot);
        }
    }

    /**
     * Ends the table started with {@link #startFieldTable(int)}, writes its vtable (or reuses an
     * equal one written before) and returns the table's offset.
     */
    public int endFieldTable() {
        if (vtable == null || !nested) {
            throw new AssertionError("FlatBuffers: endFieldTable called without startFieldTable");
        }
        // A placeholder for the reference to the vtable, filled in below once the vtable's place
        // is known.
        addInt(0);
        int vtableLoc = offset();
        int i = vtableInUse - 1;
        // Empty slots at the end are dropped to shorten the vtable.
        while (i >= 0 && vtable[i] == 0) {
            i--;
        }
        int trimmedSize = i + 1;
        for (; i >= 0; i--) {
            // Written back to front, so slot 0 ends up first. A value of 0 marks an absent field.
            addShort((short) (vtable[i] != 0 ? vtableLoc - vtable[i] : 0));
        }
        addShort((short) (vtableLoc - objectStart));
        // The vtable's size in bytes: one short per kept field plus the two size shorts. For
        // example, 3 fields give 10.
        addShort((short) ((trimmedSize + 2) * SIZEOF_SHORT));

        int existingVtable = 0;
        search:
        for (i = 0; i < numVtables; i++) {
            // Known vtables are stored as offsets from the end and converted here to indexes.
            int vt1 = dataBuffer.capacity() - vtables[i];
            int vt2 = space;
            short len = dataBuffer.getShort(vt1);
            if (len == dataBuffer.getShort(vt2)) {
                // j starts past the length already compared, so the table size and every field
                // entry must match.
                for (int j = SIZEOF_SHORT; j < len; j += SIZEOF_SHORT) {
                    if (dataBuffer.getShort(vt1 + j) != dataBuffer.getShort(vt2 + j)) {
                        continue search;
                    }
                }
                existingVtable = vtables[i];
                break;
            }
        }
        if (existingVtable != 0) {
            // Drop the vtable just written and point the table at the equal one.
            space = dataBuffer.capacity() - vtableLoc;
            // The value is the table's index minus the vtable's. It is negative here, because the
            // older vtable lies after the table in the buffer.
            dataBuffer.putInt(space, existingVtable - vtableLoc);
        } else {
            if (numVtables == vtables.length) {
                // The list of known vtables doubles when full.
                vtables = Arrays.copyOf(vtables, numVtables * 2);
            }
            vtables[numVtables++] = offset();
            // The new vtable lies just in front of the table, so the value is positive.
            dataBuffer.putInt(dataBuffer.capacity() - vtableLoc, offset() - vtableLoc);
        }
        nested = false;
        // The table's offset points at its vtable reference.
        return vtableLoc;
    }

    private void notNested() {
        if (nested) {
            throw new AssertionError("FlatBuffers: object serialization must not be nested.");
        }
    }
}
