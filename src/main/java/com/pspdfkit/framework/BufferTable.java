/*
 * Reads fields of a little-endian table inside a ByteBuffer. wrap locates the table start from the
 * int at the buffer's current position. Each accessor then looks up its field slot through
 * fieldOffset and reads at that offset from the table start. When the offset is 0 the field is
 * absent, and the accessor returns zero.
 */
package com.pspdfkit.framework;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class BufferTable extends PdfValue {
  /**
   * The caller's buffer is switched to little-endian order and stays that way. The root int is
   * relative to the position: position 8 holding 12 puts the table at 20.
   */
  public static BufferTable wrap(ByteBuffer buf) {
    BufferTable t = new BufferTable();
    buf.order(ByteOrder.LITTLE_ENDIAN);
    int pos = buf.getInt(buf.position()) + buf.position();
    t.bufferPosition = pos;
    t.byteBuffer = buf;
    return t;
  }

  public final short getFlags() {
    // A zero offset means the field is missing, so the short default 0 is returned.
    final int vtableOffset = fieldOffset(4);
    return vtableOffset != 0 ? byteBuffer.getShort(vtableOffset + bufferPosition) : 0;
  }

  public final int getPageIndex() {
    final int vtableOffset = fieldOffset(14);
    return vtableOffset != 0 ? byteBuffer.getInt(vtableOffset + bufferPosition) : 0;
  }

  public final int getTitleOffset() {
    final int vtableOffset = fieldOffset(18);
    return vtableOffset != 0 ? byteBuffer.getInt(vtableOffset + bufferPosition) : 0;
  }

  public final float getScale() {
    final int vtableOffset = fieldOffset(36);
    return vtableOffset != 0 ? byteBuffer.getFloat(vtableOffset + bufferPosition) : 0.0F;
  }

  public final int getChildOffset() {
    final int vtableOffset = fieldOffset(40);
    return vtableOffset != 0 ? byteBuffer.getInt(vtableOffset + bufferPosition) : 0;
  }

  public final int getNameOffset() {
    final int vtableOffset = fieldOffset(66);
    return vtableOffset != 0 ? byteBuffer.getInt(vtableOffset + bufferPosition) : 0;
  }

  /** The FlatBuffers annotation type, the same short as {@link #getFlags()}. */
  public final short type() {
    return getFlags();
  }

  /** The line width, the same float as {@link #getScale()}. */
  public final float lineWidth() {
    return getScale();
  }

  /**
   * The length accessors reuse the slots of the int getters: 40, 18, 14 and 66 read as vectors.
   */
  public final int borderDashArrayLength() {
    return vectorLengthAt(40);
  }

  public final int pointListsLength() {
    return vectorLengthAt(18);
  }

  public final int rectsLength() {
    return vectorLengthAt(14);
  }

  public final int lineEndsLength() {
    return vectorLengthAt(66);
  }

  /**
   * Returns 0 for an absent vector, the same convention the scalar getters use.
   */
  private int vectorLengthAt(int vtableOffset) {
    final int offset = fieldOffset(vtableOffset);
    return offset != 0 ? vectorLength(offset) : 0;
  }
}
