package com.pspdfkit.annotations;

import android.support.annotation.NonNull;

import com.pspdfkit.framework.BufferTable;

/**
 * A helper class for common properties between shape annotations like circle, square and line.
 */
public abstract class ShapeAnnotation extends AbstractAnnotation {

    /**
     * Shared base for circle, square and line. It adds no state of its own.
     */
    protected ShapeAnnotation(int pageIndex) {
        super(pageIndex);
    }

    protected ShapeAnnotation(@NonNull BufferTable pTable) {
        super(pTable);
    }
}
