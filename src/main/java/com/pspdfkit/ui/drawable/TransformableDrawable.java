package com.pspdfkit.ui.drawable;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

/**
 * A base class for {@link android.graphics.drawable.Drawable}s that are drawn with a transformation matrix.
 */
public abstract class TransformableDrawable extends Drawable {

  /**
   * Owned by this drawable and never replaced. setMatrix copies into it, so later changes to the
   * caller's matrix have no effect.
   */
  @NonNull private final Matrix matrix = new Matrix();

  /**
   * Sets the transformation matrix to be used with this {@link com.pspdfkit.ui.drawable.TransformableDrawable}.
   * The given matrix is copied.
   */
  public void setMatrix(@NonNull Matrix matrix) {
    this.matrix.set(matrix);
  }

  /**
   * @return the transformation matrix used by this drawable.
   * @see #setMatrix(android.graphics.Matrix)
   */
  @NonNull
  protected final Matrix getMatrix() {
    // This is the live instance, not a copy. Subclasses should treat it as read-only unless they
    // mean to change the drawing transform.
    return matrix;
  }

}
