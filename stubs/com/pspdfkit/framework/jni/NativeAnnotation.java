// Stand-in for the native PDF engine: hands on to Apache PDFBox.
package com.pspdfkit.framework.jni;

/** Names one annotation of a page by its id. */
public final class NativeAnnotation {

    private final long annotationId;
    private final int pageIndex;

    public NativeAnnotation(long annotationId, int pageIndex) {
        this.annotationId = annotationId;
        this.pageIndex = pageIndex;
    }

    public long getAnnotationID() {
        return annotationId;
    }

    public int getPageIndex() {
        return pageIndex;
    }
}
