/*
 * Draws the highlight for one search result as rounded rectangles over the page, one per text
 * rectangle of the result, with a border and a short pulse when it is the selected result. Paints
 * and sizes come from the search theme and are stored in static fields by the first constructor
 * call, so later instances reuse them even if given another configuration. setMatrix must run
 * before draw: it maps the page rectangles into view coordinates, pads them, picks the corner
 * radius and sets the bounds. draw then paints those cached rectangles, widened by the animated
 * inset while the pulse runs.
 */
package com.pspdfkit.ui.search;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.animation.DecelerateInterpolator;

import com.box.androidsdk.preview.R;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.configuration.theming.DocumentSearchTheme;
import com.pspdfkit.document.search.SearchResult;
import com.pspdfkit.framework.MathUtils;
import com.pspdfkit.framework.MatrixUtils;
import com.pspdfkit.ui.drawable.TransformableDrawable;

import java.util.ArrayList;
import java.util.List;

class SearchHighlightDrawable extends TransformableDrawable {

    /**
     * MULTIPLY from API 16 on, SRC_ATOP below; both fill and stroke paints use it.
     */
    private static final Xfermode highlightXfermode  = new PorterDuffXfermode((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) ? PorterDuff.Mode.SRC_ATOP : PorterDuff.Mode.MULTIPLY);

    /**
     * Scratch rectangle reused by draw so the animated inset never changes the cached highlight
     * rectangles.
     */
    private static final RectF tempRect = new RectF();

    private static Paint fillPaint;
    private static Paint strokePaint;
    private static float defaultInset;
    private static int highlightInset;
    private static int animationRadius;
    private static int annotationSize;
    private static float heightFactor;
    private static float minRadius;
    private static float maxRadius;

    /**
     * Selected highlights get the border stroke and the pulse.
     */
    private final boolean selected;
    @NonNull
    private final SearchResult searchResult;
    @NonNull
    private final List<RectF> highlightRects;

    private float currentRadius;
    private float animatedInset;

    private static final int ANIMATION_DURATION = 150;

    private boolean pendingAnimation;

    public SearchHighlightDrawable(@NonNull PSPDFConfiguration configuration, @NonNull Context context, @NonNull SearchResult searchResult, boolean selected) {
        // Paints and theme values are shared by all instances and set up once.
        if (fillPaint == null) {
            // If the configuration gives no theme, a default theme built from the context is used.
            DocumentSearchTheme theme = configuration.getThemeMode();
            if (theme == null) {
                theme = new DocumentSearchTheme.Builder(context).build();
            }
            Paint fillPaint = new Paint();
            fillPaint.setColor(theme.getSearchResultBackgroundColor());
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setXfermode(highlightXfermode);

            Paint strokePaint = new Paint();
            strokePaint.setColor(theme.getSearchResultBorderColor());
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setXfermode(highlightXfermode);
            strokePaint.setStrokeWidth(theme.getSearchResultBorderWidth());

            SearchHighlightDrawable.fillPaint = fillPaint;
            SearchHighlightDrawable.strokePaint = strokePaint;
            SearchHighlightDrawable.defaultInset = theme.getSearchResultPadding();
            SearchHighlightDrawable.highlightInset = theme.getSearchResultAnnotationPadding();
            SearchHighlightDrawable.animationRadius = theme.getSearchResultAnimationPadding();
            SearchHighlightDrawable.heightFactor = theme.getSearchResultCornerRadiusToHeightRatio();
            SearchHighlightDrawable.minRadius = theme.getSearchResultCornerRadiusMin();
            SearchHighlightDrawable.maxRadius = theme.getSearchResultCornerRadiusMax();
            // Side length in pixels that note annotation highlights are resized to in setMatrix.
            SearchHighlightDrawable.annotationSize = context.getResources().getDimensionPixelSize(R.dimen.pspdf__view_annotation_size);
        }

        this.searchResult = searchResult;
        // The pulse is deferred to the first draw, so it plays once per selected drawable.
        this.pendingAnimation = selected;
        this.selected = selected;
        // The rectangles are allocated empty here and hold nothing useful until setMatrix fills
        // them.
        highlightRects = new ArrayList<>(searchResult.textBlock.pageRects.size());
        for (int i = 0; i < searchResult.textBlock.pageRects.size(); i++) {
            highlightRects.add(new RectF());
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setMatrix(@NonNull Matrix matrix) {
        super.setMatrix(matrix);
        // The radius restarts at the minimum on every matrix change, then grows to the largest
        // radius any rectangle asks for.
        currentRadius = minRadius;
        RectF docRect = new RectF();
        for (int i = 0; i < searchResult.textBlock.pageRects.size(); i++) {
            RectF dstRect = highlightRects.get(i);
            docRect.set(searchResult.textBlock.pageRects.get(i));
            MatrixUtils.transformRectTo(docRect, dstRect, matrix);
            if (searchResult.annotation != null) {
                // A note is shown as a fixed square of annotationSize centered on its mapped
                // rectangle, whatever the page rectangle's size.
                if (searchResult.annotation.getType() == AnnotationType.NOTE) {
                    int halfSize = annotationSize / 2;
                    dstRect.set(dstRect.centerX() - halfSize, dstRect.centerY() - halfSize,
                        dstRect.centerX() + halfSize, dstRect.centerY() + halfSize);
                }
                // A negative inset grows the rectangle on every side, by the annotation padding
                // here and by the plain padding below.
                dstRect.inset(-highlightInset, -highlightInset);
            } else {
                dstRect.inset(-defaultInset, -defaultInset);
            }
            // For example, with heightFactor 0.25, minRadius 2 and maxRadius 8, a 20 px tall
            // rectangle asks for 5, a 60 px one for 15 clamped to 8, and the drawable uses the
            // larger of these.
            currentRadius = Math.max(currentRadius, MathUtils.clamp(dstRect.height() * heightFactor, minRadius, maxRadius));
            // Left and top are truncated and right and bottom rounded up, so 10.7 to 50.2 becomes
            // 10 to 51 and the integer bounds cover the whole padded rectangle.
            int left = (int) dstRect.left;
            int top = (int) dstRect.top;
            int right = (int) Math.ceil(dstRect.right);
            int bottom = (int) Math.ceil(dstRect.bottom);
            // The first rectangle replaces any old bounds; the rest are unioned in, so the bounds
            // enclose every rectangle.
            if (i == 0) {
                getBounds().set(left, top, right, bottom);
            } else {
                getBounds().union(left, top, right, bottom);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (pendingAnimation) {
            pendingAnimation = false;
            startAnimation();
        }
        for (RectF highlightRect : highlightRects) {
            tempRect.set(highlightRect);
            // While the pulse runs each rectangle is grown by the animated inset on all sides.
            if (animatedInset != 0.f) {
                tempRect.inset(-animatedInset, -animatedInset);
            }
            // One shared radius is used for every rectangle of the result.
            canvas.drawRoundRect(tempRect, currentRadius, currentRadius, fillPaint);
            if (selected) {
                canvas.drawRoundRect(tempRect, currentRadius, currentRadius, strokePaint);
            }
        }
    }

    public void startAnimation() {
        // Animates the inset from 0 up to animationRadius over 150 ms, then back to 0 over another
        // 150 ms because of the single reverse repeat, so the highlight ends at its normal size.
        ValueAnimator inOutAnim = ObjectAnimator.ofFloat(0f, animationRadius);
        inOutAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedInset = (Float) animation.getAnimatedValue();
                // Each frame stores the new inset and requests a redraw, which reads animatedInset
                // in draw.
                invalidateSelf();
            }
        });
        inOutAnim.setDuration(ANIMATION_DURATION);
        inOutAnim.setInterpolator(new DecelerateInterpolator());
        inOutAnim.setRepeatMode(ValueAnimator.REVERSE);
        inOutAnim.setRepeatCount(1);
        inOutAnim.start();
        invalidateSelf();
    }

}
