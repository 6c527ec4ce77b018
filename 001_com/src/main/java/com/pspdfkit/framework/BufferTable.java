package com.pspdfkit.framework;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Little-endian table read at an offset taken from the buffer's current position.
 */
public final class BufferTable extends cr {
  public static BufferTable wrap(ByteBuffer buf) {
    BufferTable t = new BufferTable();
    // The buffer's byte order is changed and stays changed for the caller.
    buf.order(ByteOrder.LITTLE_ENDIAN);
    // The table starts at the relative int offset stored at the current position.
    int pos = buf.getInt(buf.position()) + buf.position();
    t.a = pos;
    t.b = buf;
    return t;
  }

  public final short getFlags() {
    final int vtableOffset = b(4);
    // A missing field returns 0, as do the other getters below.
    return vtableOffset != 0 ? b.getShort(vtableOffset + a) : 0;
  }

  public final int getPageIndex() {
    final int vtableOffset = b(14);
    return vtableOffset != 0 ? e(vtableOffset) : 0;
  }

  public final int getTitleOffset() {
    final int vtableOffset = b(18);
    return vtableOffset != 0 ? e(vtableOffset) : 0;
  }

  public final float getScale() {
    final int vtableOffset = b(36);
    return vtableOffset != 0 ? b.getFloat(vtableOffset + a) : 0.0F;
  }

  public final int getChildOffset() {
    final int vtableOffset = b(40);
    return vtableOffset != 0 ? e(vtableOffset) : 0;
  }

  public final int getNameOffset() {
    final int vtableOffset = b(66);
    return vtableOffset != 0 ? e(vtableOffset) : 0;
  }
}
