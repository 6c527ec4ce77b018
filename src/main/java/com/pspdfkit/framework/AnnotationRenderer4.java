/*
 * Declares a final, empty subclass of PdfValue that adds no members of its own.
 */
package com.pspdfkit.framework;

public final class AnnotationRenderer4 extends PdfValue {
}
