/*
 * Converts annotation properties to and from a FlatBuffers-style binary layout, keyed by numeric
 * property ids. populateAnnotation reads a BufferTable. It takes the common fields first and then
 * only the fields that belong to the annotation's type. Each slot is looked up with fieldOffset,
 * and an offset of 0 means the field is absent, so a default is used. buildFieldTable goes the
 * other way in two passes. It first writes strings and vectors and records their offsets, then
 * opens a field table and fills its slots with scalars, inline structs and those recorded offsets.
 * Private helpers handle dates (whole seconds), rects (left, bottom, right, top), and int, enum,
 * point and rect vectors, which are written back to front.
 */
package com.pspdfkit.framework;

import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.framework.jni.Converters;
import com.pspdfkit.framework.jni.NativeAnnotationBorderStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Helper methods for serializing and deserializing annotations into FlatBuffers.
 */
public final class AnnotationSerializer {

    /**
     * Fills properties from one serialized annotation. Common keys are below 1000 (100–102 are
     * shared by ink and line), and type-specific keys are grouped by thousands: 1000s free text,
     * 2000 ink, 3000 link, 4000s note, 5000 text markup, 6000s stamp. Each read asks the table for
     * a slot offset and adds bufferPosition to reach the value, so a missing field yields 0, 0f,
     * false or null instead of a read at a bogus position.
     */
    public static void populateAnnotation(@NonNull BufferTable table, @NonNull final AnnotationProperties properties) {

        // The converted type only selects the type-specific block in the switch below; the common
        // fields are read for every type.
        final AnnotationType type = Converters.FBSAnnotationTypeToAnnotationType(table.type());
        int offset;

        // The slot holds a 64-bit value but is stored narrowed to int, so only its low 32 bits
        // survive.
        properties.setObject(0, (int) ((offset = table.fieldOffset(10)) != 0 ? table.byteBuffer.getLong(offset + table.bufferPosition) : 0L));
        properties.setObject(1, (offset = table.fieldOffset(6)) != 0 ? table.byteBuffer.getInt(offset + table.bufferPosition) : 0);
        properties.setObject(2, (offset = table.fieldOffset(86)) != 0 ? table.readString(offset + table.bufferPosition) : null);
        properties.setObject(3, (offset = table.fieldOffset(76)) != 0 ? table.readString(offset + table.bufferPosition) : null);
        properties.setObject(4, (offset = table.fieldOffset(80)) != 0 ? table.readString(offset + table.bufferPosition) : null);
        properties.setObject(6, (offset = table.fieldOffset(94)) != 0 ? table.readString(offset + table.bufferPosition) : null);
        // Dates are inline structs, so the packet starts directly at offset + bufferPosition with
        // no indirect hop; readDate turns a missing slot into null.
        properties.setObject(7, readDate((offset = table.fieldOffset(88)) != 0
                ? new DataPacket().init(offset + table.bufferPosition, table.byteBuffer) : null));
        properties.setObject(8, readDate((offset = table.fieldOffset(90)) != 0
                ? new DataPacket().init(offset + table.bufferPosition, table.byteBuffer) : null));
        properties.setRect(readRect((offset = table.fieldOffset(12)) != 0
                ? new RectTable().init(offset + table.bufferPosition, table.byteBuffer) : null));

        // TableRef wraps an inline 4-byte value, and toInteger returns null for a missing slot, so
        // keys 10, 11, 13, 1003 and 1004 can tell absent apart from 0.
        properties.setObject(10, toInteger((offset = table.fieldOffset(26)) != 0
                ? new TableRef().init(offset + table.bufferPosition, table.byteBuffer) : null));
        properties.setObject(11, toInteger((offset = table.fieldOffset(30)) != 0
                ? new TableRef().init(offset + table.bufferPosition, table.byteBuffer) : null));
        properties.setObject(12, (offset = table.fieldOffset(38)) != 0 ? table.byteBuffer.getFloat(offset + table.bufferPosition) : 0f);

        properties.setObject(5, (offset = table.fieldOffset(78)) != 0 ? table.readString(offset + table.bufferPosition) : null);

        properties.setObject(13, toInteger((offset = table.fieldOffset(28)) != 0
                ? new TableRef().init(offset + table.bufferPosition, table.byteBuffer) : null));
        // A missing border style reads as 0 and so maps to the first BorderStyle constant.
        short borderStyle = (offset = table.fieldOffset(42)) != 0
                ? table.byteBuffer.getShort(offset + table.bufferPosition) : (short) 0;
        // The native ordinal indexes BorderStyle directly, which only works if both enums have the
        // same constants in the same order; the assert checks just the count and runs only with
        // assertions enabled. A short outside the range throws ArrayIndexOutOfBoundsException on
        // the next line.
        assert BorderStyle.values().length == NativeAnnotationBorderStyle.values().length;
        properties.setObject(14, BorderStyle.values()[borderStyle]);
        // Key 15 is only set for a non-empty dash vector, so an empty or missing vector leaves the
        // property unset.
        if (table.borderDashArrayLength() > 0) {
            properties.setObject(15, readIntList(table));
        }

        switch (type) {
            // Annotation specific fields.
            case FREETEXT:
                properties.setObject(1001, (offset = table.fieldOffset(52)) != 0 ? table.readString(offset + table.bufferPosition) : null);
                properties.setObject(1002, (offset = table.fieldOffset(54)) != 0 ? table.byteBuffer.getFloat(offset + table.bufferPosition) : 0f);
                properties.setObject(1003, toInteger((offset = table.fieldOffset(32)) != 0
                        ? new TableRef().init(offset + table.bufferPosition, table.byteBuffer) : null));
                properties.setObject(1004, toInteger((offset = table.fieldOffset(34)) != 0
                        ? new TableRef().init(offset + table.bufferPosition, table.byteBuffer) : null));
                // The byte is sign-extended when widened, so a stored value above 127 comes back
                // negative; buildFieldTable casts it back to a byte on write.
                properties.setObject(1000, (offset = table.fieldOffset(100)) != 0 ? (int) table.byteBuffer.get(offset + table.bufferPosition) : 0);
                break;
            case INK:
                // Booleans are stored as one byte, and any non-zero value reads as true.
                properties.setObject(2000, (offset = table.fieldOffset(98)) != 0 ? table.byteBuffer.get(offset + table.bufferPosition) != 0 : false);
                properties.setObject(101, table.lineWidth());
                if (table.pointListsLength() > 0) {
                    properties.setObject(100, readPointLists(table));
                }
                break;
            case SQUIGGLY:
            case STRIKEOUT:
            case HIGHLIGHT:
            case UNDERLINE:
                if (table.rectsLength() > 0) {
                    List<RectF> rects = new ArrayList<>();
                    for (int i = 0; i < table.rectsLength(); ++i) {
                        // Markup rects are 16-byte inline structs (four floats), so rect i begins
                        // at vectorStart + i * 16; for example i = 2 starts 32 bytes into the
                        // vector.
                        rects.add(readRect((offset = table.fieldOffset(14)) != 0
                                ? new RectTable().init(table.vectorStart(offset) + i * 16, table.byteBuffer) : null));
                    }
                    properties.setObject(5000, rects);
                }
                break;
            case LINE:
                properties.setObject(101, table.lineWidth());
                if (table.pointListsLength() > 0) {
                    properties.setObject(100, readPointLists(table));
                }
                if (table.lineEndsLength() > 0) {
                    properties.setObject(102, readEnumList(table));
                }
                break;
            case LINK:
                properties.setObject(
                        3000,
                        Converters.nativeActionToAction((offset = table.fieldOffset(20)) != 0
                                ? new ActionTable().init(table.indirect(offset + table.bufferPosition), table.byteBuffer) : null));
                break;
            case NOTE:
                properties.setObject(4000, (offset = table.fieldOffset(24)) != 0 ? table.readString(offset + table.bufferPosition) : null);
                properties.setObject(4001, (offset = table.fieldOffset(102)) != 0 ? table.byteBuffer.get(offset + table.bufferPosition) != 0 : false);
                break;
            case STAMP:
                properties.setObject(6001, (offset = table.fieldOffset(84)) != 0 ? table.readString(offset + table.bufferPosition) : null);
                properties.setObject(6000, (offset = table.fieldOffset(82)) != 0 ? table.readString(offset + table.bufferPosition) : null);
                break;
        }
    }

    /**
     * Writes the chosen fields into builder and returns the offset of the finished field table.
     * The first pass records an offset per field (0 if nothing was written), and the second pass
     * maps each property key to its slot index. A key with no case in the second switch throws
     * IllegalArgumentException after the first pass has already written data into the builder.
     */
    static int buildFieldTable(
            @NonNull FieldIdSet<Integer> fields,
            @NonNull AnnotationProperties properties,
            @NonNull BufferBuilder builder) {

        // Serialize strings, rects and lists first so that only their offsets are inserted into the field table below.
        SparseArrayCompat<Integer> fieldTableEntries = new SparseArrayCompat<>();
        for (Integer field : fields) {
            switch (field) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 1001:
                case 4000:
                case 6000:
                case 6001:
                    if (properties.getString(field) != null) {
                        // Strings are written as a zero-terminated byte vector.
                        byte[] bytes = properties.getString(field).getBytes(BufferBuilder.charset);
                        // The builder grows toward the front, so the terminator added before the
                        // vector ends up right after the string bytes. "ab" becomes 'a', 'b', 0 in
                        // the final buffer.
                        builder.addByte((byte) 0);
                        // The vector is opened for bytes.length one-byte elements; its length
                        // prefix does not count the terminator.
                        builder.startVector(1, bytes.length, 1);
                        // space is lowered by the string length to reserve room, and the buffer is
                        // positioned there, so put copies the bytes in forward order into that
                        // region.
                        builder.dataBuffer.position(builder.space -= bytes.length);
                        builder.dataBuffer.put(bytes, 0, bytes.length);
                        fieldTableEntries.put(field, builder.endVector());
                    }
                    break;
                case 9:
                    fieldTableEntries.put(field, writeRect(properties.getValue(field, RectF.class), builder));
                    break;
                case 15:
                    // A missing dash array becomes an empty list, so when key 15 is in fields an
                    // empty vector is still written and referenced in slot 18.
                    List<Integer> dashArray = properties.getOrDefault(field, List.class, Collections.emptyList());
                    fieldTableEntries.put(field, writeIntList(dashArray, builder));
                    break;
                case 100:
                    // The property is fetched as Object and cast unchecked; a value of another
                    // type only fails later, when its elements are used in writePointLists.
                    List<List<PointF>> points = (List<List<PointF>>) properties.getValue(field, Object.class);
                    if (points != null) {
                        fieldTableEntries.put(field, writePointLists(points, builder));
                    }
                    break;
                case 102:
                    List<LineEndType> lineEnds = properties.getValue(102, ArrayList.class);
                    if (lineEnds != null) {
                        fieldTableEntries.put(field, writeEnumList(lineEnds, builder));
                    }
                    break;
                case 5000:
                    List<RectF> rects = (List<RectF>) properties.getValue(field, Object.class);
                    if (rects != null) {
                        fieldTableEntries.put(field, writeRectList(rects, builder));
                    }
                    break;
            }

            // Every listed field gets an entry, even if nothing was serialized for it, so the get
            // calls in the second pass always find a value for a field from this set.
            if (fieldTableEntries.indexOfKey(field) < 0) {
                fieldTableEntries.put(field, 0);
            }
        }

        builder.startFieldTable(58);
        for (int field : fields) {
            switch (field) {
                // Keys 0 and 1 are read by populateAnnotation but have no slot here, so they are
                // skipped rather than hitting the default case.
                case 0:
                case 1:
                    // Not written to the field table.
                    break;
                case 2:
                    if (properties.contains(field)) {
                        builder.writeOffsetField(41, fieldTableEntries.get(field));
                    }
                    break;
                case 3:
                    if (properties.contains(field)) {
                        builder.writeOffsetField(36, fieldTableEntries.get(field));
                    }
                    break;
                case 4:
                    if (properties.contains(field)) {
                        builder.writeOffsetField(38, fieldTableEntries.get(field));
                    }
                    break;
                case 5:
                    if (properties.contains(field)) {
                        builder.writeOffsetField(37, fieldTableEntries.get(field));
                    }
                    break;
                case 6:
                    if (properties.contains(field)) {
                        builder.writeOffsetField(45, fieldTableEntries.get(field));
                    }
                    break;
                // Structs such as dates, rects and colors are written inline inside the open
                // table, which is why they are built here rather than in the first pass.
                case 7:
                    final Integer dateFieldOffset = writeDate(properties.getDate(field), builder);
                    if (dateFieldOffset != null) {
                        builder.writeStructField(42, dateFieldOffset);
                    }
                    break;
                case 8:
                    final Integer modifiedDateField = writeDate(properties.getDate(field), builder);
                    if (modifiedDateField != null) {
                        builder.writeStructField(43, modifiedDateField);
                    }
                    break;
                case 9:
                    final Integer rectOffset = writeRect(properties.getValue(field, RectF.class), builder);
                    if (rectOffset != null) {
                        builder.writeStructField(4, rectOffset);
                    }
                    break;
                case 10:
                    final Integer borderOffset = writeIntValue(properties.getInteger(field), builder);
                    if (borderOffset != null) {
                        builder.writeStructField(11, borderOffset);
                    }
                    break;
                case 11:
                    final Integer flagsOffset = writeIntValue(properties.getInteger(field), builder);
                    if (flagsOffset != null) {
                        builder.writeStructField(13, flagsOffset);
                    }
                    break;
                case 12:
                    builder.writeFloatField(17, properties.getFloat(field));
                    break;
                case 13:
                    final Integer colorOffset = writeIntValue(properties.getInteger(field), builder);
                    if (colorOffset != null) {
                        builder.writeStructField(12, colorOffset);
                    }
                    break;
                case 14:
                    // A missing style is written as NONE's ordinal, and otherwise the BorderStyle
                    // ordinal is used directly as the native value, with the same equal-length
                    // assumption as on read.
                    BorderStyle borderStyle = properties.getValue(field, BorderStyle.class);
                    short value;
                    if (borderStyle == null) {
                        value = (short) NativeAnnotationBorderStyle.NONE.ordinal();
                    } else {
                        assert BorderStyle.values().length == NativeAnnotationBorderStyle.values().length;
                        value = (short) borderStyle.ordinal();
                    }
                    // Default values are only written when the builder forces defaults.
                    if (!builder.forceDefaults && value == 0) {
                        break;
                    }
                    // The short is added first and then bound to slot 19 with slot, so the
                    // default-skip check above decides whether the slot is written at all.
                    builder.addShort(value);
                    builder.slot(19);
                    break;
                case 15:
                    builder.writeOffsetField(18, fieldTableEntries.get(field));
                    break;
                case 100:
                    builder.writeOffsetField(7, fieldTableEntries.get(field));
                    break;
                case 101:
                    builder.writeFloatField(16, properties.getFloat(field));
                    break;
                case 102:
                    builder.writeOffsetField(31, fieldTableEntries.get(field));
                    break;
                case 1000:
                    // An absent value defaults to 0, and the cast keeps only the low 8 bits: 300
                    // is written as 44.
                    byte byteValue = (byte) properties.getIntOrDefault(field, 0);
                    if (!builder.forceDefaults && byteValue == 0) {
                        break;
                    }
                    builder.addByte(byteValue);
                    builder.slot(48);
                    break;
                case 1001:
                    if (properties.contains(field)) {
                        builder.writeOffsetField(24, fieldTableEntries.get(field));
                    }
                    break;
                case 1002:
                    builder.writeFloatField(25, properties.getFloat(field));
                    break;
                case 1003:
                    final Integer textColorOffset = writeIntValue(properties.getInteger(field), builder);
                    if (textColorOffset != null) {
                        builder.writeStructField(14, textColorOffset);
                    }
                    break;
                case 1004:
                    final Integer fillColorOffset = writeIntValue(properties.getInteger(field), builder);
                    if (fillColorOffset != null) {
                        builder.writeStructField(15, fillColorOffset);
                    }
                    break;
                case 2000:
                    builder.writeBooleanField(47, properties.getBoolean(field));
                    break;
                case 4000:
                    if (properties.getString(field) != null) {
                        builder.writeOffsetField(10, fieldTableEntries.get(field));
                    }
                    break;
                case 4001:
                    builder.writeBooleanField(49, properties.getBoolean(field));
                    break;
                case 5000:
                    builder.writeOffsetField(5, fieldTableEntries.get(field));
                    break;
                case 6000:
                    if (properties.contains(field)) {
                        builder.writeOffsetField(39, fieldTableEntries.get(field));
                    }
                    break;
                case 6001:
                    if (properties.contains(field)) {
                        builder.writeOffsetField(40, fieldTableEntries.get(field));
                    }
                    break;
                default:
                    // Only the property keys handled above can be serialized; any other key in
                    // fields ends serialization here.
                    throw new IllegalArgumentException(String.format(Locale.US, "Field implementation missing (%d), implement field conversion!", field));
            }
        }
        return builder.endFieldTable();
    }

    @Nullable
    private static Integer toInteger(@Nullable TableRef ref) {
        // The wrapped value is cast to int; a null reference means the slot was absent.
        return ref == null ? null : (int) ref.value();
    }

    @Nullable
    private static Integer writeIntValue(@Nullable Integer value, @NonNull BufferBuilder builder) {
        if (value == null) {
            return null;
        }
        builder.prep(4, 4);
        builder.putInt32(value);
        return builder.endStruct();
    }

    @Nullable
    private static Date readDate(@Nullable DataPacket date) {
        // The stored value is whole seconds and is multiplied by 1000 for Date's milliseconds:
        // 1500 becomes 1,500,000 ms.
        return date == null ? null : new Date(date.byteBuffer.getLong(date.bufferPosition + 0) * 1000);
    }

    @Nullable
    private static Integer writeDate(@Nullable Date date, @NonNull BufferBuilder builder) {
        if (date == null) {
            return null;
        }
        // Integer division drops sub-second precision, so 1999 ms is stored as 1 s and reads back
        // as 1000 ms.
        final long secondsSinceEpoch = date.getTime() / 1000;
        builder.prep(8, 8);
        // After prep aligns to 8 bytes, space is lowered by 8 and the long is written at that
        // absolute index.
        builder.dataBuffer.putLong(builder.space -= 8, secondsSinceEpoch);
        return builder.endStruct();
    }

    @Nullable
    private static RectF readRect(@Nullable RectTable rect) {
        // The struct holds floats at byte offsets 0, 4, 8 and 12 as left, bottom, right, top.
        // RectF's constructor takes left, top, right, bottom, which gives the order 0, 12, 8, 4.
        return rect == null ? null : new RectF(
                rect.byteBuffer.getFloat(rect.bufferPosition + 0),
                rect.byteBuffer.getFloat(rect.bufferPosition + 12),
                rect.byteBuffer.getFloat(rect.bufferPosition + 8),
                rect.byteBuffer.getFloat(rect.bufferPosition + 4));
    }

    @Nullable
    private static Integer writeRect(@Nullable RectF rect, @NonNull BufferBuilder builder) {
        // Arguments follow the stored order (left, bottom, right, top) that readRect expects.
        return rect == null ? null : RectTable.createRect(builder, rect.left, rect.bottom, rect.right, rect.top);
    }

    /**
     * Writes the integers as a 4-byte-element vector and returns its offset; null elements are
     * written as 0.
     */
    private static int writeIntList(@NonNull List<Integer> list, @NonNull BufferBuilder builder) {

        int[] buffer = new int[list.size()];
        for (int i = 0; i < list.size(); ++i) {
            if (list.get(i) != null) {
                buffer[i] = list.get(i);
            }
        }

        builder.startVector(4, buffer.length, 4);
        // Elements are added from last to first because the builder grows toward the front, so the
        // first list element ends up first in the vector.
        for (int i = buffer.length - 1; i >= 0; --i) {
            builder.addInt(buffer[i]);
        }
        return builder.endVector();
    }

    /**
     * Each inner list becomes a vector of 12-byte point structs wrapped in a one-slot table. The
     * offsets of those tables then form the outer vector, whose offset is returned.
     */
    private static int writePointLists(@NonNull List<List<PointF>> pointLists, @NonNull BufferBuilder builder) {
        int[] offsets = new int[pointLists.size()];
        int offsetIndex = 0;

        for (List<PointF> points : pointLists) {
            builder.startVector(12, points.size(), 4);
            for (int i = points.size() - 1; i >= 0; --i) {
                PointF point = points.get(i);
                // Floats are pushed as 0, y, x so that x lands at struct offset 0 and y at 4,
                // where readPointLists reads them; the third float is padding to the 12-byte
                // stride.
                builder.prep(4, 12);
                builder.addFloat32(0);
                builder.addFloat32(point.y);
                builder.addFloat32(point.x);
                builder.endStruct();
            }
            final int pointsList = builder.endVector();
            builder.startFieldTable(1);
            builder.writeOffsetField(0, pointsList);
            // Each inner table is finished and its offset collected before the outer vector is
            // opened, because the outer vector can only hold offsets of objects that are already
            // complete.
            offsets[offsetIndex++] = builder.endFieldTable();
        }

        builder.startVector(4, offsets.length, 4);
        for (int i = offsets.length - 1; i >= 0; --i) {
            builder.addOffset(offsets[i]);
        }
        return builder.endVector();
    }

    /**
     * Stores each LineEndType ordinal as a 2-byte element in a vector, filled in reverse like the
     * other vectors; readEnumList maps the ordinals back through LineEndType.values().
     */
    private static int writeEnumList(@NonNull List<LineEndType> values, @NonNull BufferBuilder builder) {
        short[] buffer = new short[values.size()];
        for (int i = 0; i < values.size(); ++i) {
            buffer[i] = (short) values.get(i).ordinal();
        }
        builder.startVector(2, buffer.length, 2);
        for (int i = buffer.length - 1; i >= 0; --i) {
            builder.addShort(buffer[i]);
        }
        return builder.endVector();
    }

    @NonNull
    private static List<LineEndType> readEnumList(@NonNull BufferTable table) {
        List<LineEndType> returnValue = new ArrayList<>(table.lineEndsLength());
        int offset;
        for (int i = 0; i < table.lineEndsLength(); ++i) {
            // Line ends are 2-byte elements, so entry i is at vectorStart + i * 2; a short outside
            // LineEndType's range throws on the next line.
            final short type = (offset = table.fieldOffset(66)) != 0
                    ? table.byteBuffer.getShort(table.vectorStart(offset) + i * 2) : (short) 0;
            returnValue.add(i, LineEndType.values()[type]);
        }
        return returnValue;
    }

    /**
     * Reads the outer vector of offsets, follows each one to an inner table, and collects its
     * points.
     */
    @NonNull
    private static List<List<PointF>> readPointLists(@NonNull BufferTable table) {
        List<List<PointF>> points = new ArrayList<>(table.pointListsLength());
        int offset;
        for (int i = 0; i < table.pointListsLength(); ++i) {
            PointArrayTable array;
            if ((offset = table.fieldOffset(18)) != 0) {
                array = new PointArrayTable();
                // Each outer element is a 4-byte offset, and indirect follows it to the inner
                // table's start.
                array.bufferPosition = table.indirect(table.vectorStart(offset) + i * 4);
                array.byteBuffer = table.byteBuffer;
            } else {
                array = null;
            }
            final int pointCount = (offset = array.fieldOffset(4)) != 0 ? array.vectorLength(offset) : 0;
            // Empty inner lists are dropped, so [[], [p]] reads back as a single list [[p]] and
            // indices shift against what was written.
            if (pointCount > 0) {
                List<PointF> pointsArray = new ArrayList<>(pointCount);
                for (int pointIndex = 0; pointIndex < pointCount; ++pointIndex) {
                    final PointStruct point;
                    if ((offset = array.fieldOffset(4)) != 0) {
                        point = new PointStruct();
                        // Points use the 12-byte stride of writePointLists, and only the first two
                        // floats (x, y) are read.
                        point.bufferPosition = array.vectorStart(offset) + pointIndex * 12;
                        point.byteBuffer = array.byteBuffer;
                    } else {
                        point = null;
                    }
                    pointsArray.add(point == null ? null : new PointF(
                            point.byteBuffer.getFloat(point.bufferPosition + 0),
                            point.byteBuffer.getFloat(point.bufferPosition + 4)));
                }
                points.add(pointsArray);
            }
        }
        return points;
    }

    @NonNull
    private static List<Integer> readIntList(@NonNull BufferTable table) {
        List<Integer> returnValue = new ArrayList<>(table.borderDashArrayLength());
        int offset;
        for (int i = 0; i < table.borderDashArrayLength(); ++i) {
            // Dash entries are 4-byte ints, so entry i is at vectorStart + i * 4.
            final int value = (offset = table.fieldOffset(40)) != 0
                    ? table.byteBuffer.getInt(table.vectorStart(offset) + i * 4) : 0;
            returnValue.add(i, value);
        }
        return returnValue;
    }

    /**
     * Writes each rect as a 16-byte inline struct in reverse order so the first rect ends up
     * first, and returns the vector's offset; null elements are not allowed.
     */
    private static int writeRectList(@NonNull List<RectF> rects, @NonNull BufferBuilder builder) {
        builder.startVector(16, rects.size(), 4);
        for (int i = rects.size() - 1; i >= 0; --i) {
            RectF rect = rects.get(i);
            RectTable.createRect(builder, rect.left, rect.bottom, rect.right, rect.top);
        }
        return builder.endVector();
    }
}
