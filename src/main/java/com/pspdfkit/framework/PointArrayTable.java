package com.pspdfkit.framework;

/**
 * The FlatBuffers table holding one list of points (field 4: a vector of point structs).
 */
public final class PointArrayTable extends PdfValue {
}
