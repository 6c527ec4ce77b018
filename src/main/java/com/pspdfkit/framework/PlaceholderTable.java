/*
 * Adds no members; an instance behaves exactly like a plain PdfValue.
 */
package com.pspdfkit.framework;

public final class PlaceholderTable extends PdfValue {
}
