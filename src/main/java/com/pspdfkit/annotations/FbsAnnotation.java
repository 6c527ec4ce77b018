/*
 * Wraps a buffer table as an annotation whose type is derived from the table's flags at
 * construction, and whose bounds transform leaves its data untouched.
 */
package com.pspdfkit.annotations;

import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.BufferTable;
import com.pspdfkit.framework.jni.Converters;

/**
 * Annotation whose type is read from its buffer table.
 */
public class FbsAnnotation extends AbstractAnnotation {
    /**
     * Set once from the flags, so later flag changes in the table are not reflected by getType.
     */
    private final AnnotationType type;

    public FbsAnnotation(@NonNull BufferTable pTable) {
        super(pTable);
        this.type = Converters.FBSAnnotationTypeToAnnotationType(pTable.getFlags());
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return type;
    }

    /**
     * Empty body, so neither rectangle nor any stored property changes.
     */
    @Override
    public void transformBounds(@NonNull final RectF r1, @NonNull final RectF r2) {
    }
}
