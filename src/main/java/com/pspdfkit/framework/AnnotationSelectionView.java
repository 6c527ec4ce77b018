package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pspdfkit.annotations.AbstractAnnotation;
import com.pspdfkit.configuration.annotations.AnnotationEditingConfiguration;
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController;
import com.pspdfkit.utils.PageRect;
import com.pspdfkit.utils.Size;

import java.util.HashMap;
import java.util.Map;

/**
 * A ViewGroup that contains the selected annotation views.
 *
 * This ViewGroup uses a Rect (in page coordinates) to know where it
 * should position itself using a ZoomablePageLayout's LayoutParams.
 */
@SuppressLint("ViewConstructor")
public final class AnnotationSelectionView extends ViewGroup implements AnnotationSelectionController {

    @VisibleForTesting
    public enum HandlePosition {
        TOP_LEFT,
        TOP_CENTER,
        TOP_RIGHT,
        CENTER_LEFT,
        CENTER_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_CENTER,
        BOTTOM_RIGHT,
    }

    /**
     * State for one handle drag: which handle is held, which edges are locked, and the movement
     * carried over between calls.
     */
    public static final class ResizeParams {

        public ResizeParams() {
            this(null, false, false, false, false);
        }

        public ResizeParams(@Nullable HandlePosition handle,
                            boolean topLocked, boolean rightLocked, boolean leftLocked, boolean bottomLocked) {
            this.handle = handle;
            this.topLocked = topLocked;
            this.rightLocked = rightLocked;
            this.leftLocked = leftLocked;
            this.bottomLocked = bottomLocked;
        }

        @Nullable final HandlePosition handle;
        final boolean topLocked, rightLocked, leftLocked, bottomLocked;
        @Nullable public RectF handleBounds;

        float offsetX = 0;
        float offsetY = 0;
    }

    public boolean editingEnabled = true;

    private final int minHandleSpan;

    @Nullable private Size minContentSize;

    @NonNull private Matrix matrix = new Matrix();

    @NonNull private final Paint strokePaint;
    @NonNull private final Paint handlePaint;

    @SuppressWarnings("NullableProblems") @NonNull private ZoomablePageLayout pageView;

    /**
     * Current state of the screen coordinates of the handles.
     */
    public final @NonNull Map<HandlePosition, Point> handlePositions;

    private int handleRadius;
    public int maxHandleSize;
    private boolean showBoundingBox = true;
    public boolean resizeEnabled = true;
    private boolean resizeGuidesEnabled = false;
    private Boolean keepAspectRatio = null; // null means the aspect ratio lock is derived from the selection
    private boolean aspectRatioForced = false; // Aspect ratio is enforced provided this is set to true.

    public boolean draggingEnabled = true;

    public boolean singleSelection;

    public boolean showTopBottomHandles = false, showLeftRightHandles = false;
    public boolean childTouchEnabled;

    private final RectF resizeBounds = new RectF();

    @VisibleForTesting @NonNull public SelectionBorder resizeGuides;

    /**
     * Creates a new selection view for the given page view.
     */
    public AnnotationSelectionView(@NonNull ZoomablePageLayout pageView, @NonNull AnnotationEditingConfiguration configuration) {
        super(pageView.getContext());

        this.pageView = pageView;

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);

        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setStyle(Paint.Style.FILL);

        handlePositions = new HashMap<>(8);
        handlePositions.put(HandlePosition.TOP_LEFT, new Point());
        handlePositions.put(HandlePosition.TOP_CENTER, new Point());
        handlePositions.put(HandlePosition.TOP_RIGHT, new Point());
        handlePositions.put(HandlePosition.CENTER_LEFT, new Point());
        handlePositions.put(HandlePosition.CENTER_RIGHT, new Point());
        handlePositions.put(HandlePosition.BOTTOM_LEFT, new Point());
        handlePositions.put(HandlePosition.BOTTOM_CENTER, new Point());
        handlePositions.put(HandlePosition.BOTTOM_RIGHT, new Point());

        minHandleSpan = ViewUtils.dpToPixels(pageView.getContext(), 24);

        setWillNotDraw(false);

        applyAnnotationStyle(configuration);
    }

    public void applyAnnotationStyle(@NonNull final AnnotationEditingConfiguration configuration) {
        strokePaint.setColor(configuration.getSelectionBorderColor());
        final int width = configuration.getSelectionBorderWidth();
        strokePaint.setStrokeWidth(width);
        // A zero border width hides the bounding box completely.
        showBoundingBox = width > 0;

        handlePaint.setColor(configuration.getSelectionScaleHandleColor());

        final int padding = configuration.getSelectionPadding();
        setPadding(padding, padding, padding, padding);
        setClipToPadding(false);
        // The padding is also what sizes the handles, so a zero padding draws zero-radius handles.
        handleRadius = padding / 2;

        resizeEnabled = configuration.isSelectionResizeEnabled();
        resizeGuidesEnabled = configuration.isGuideLinesEnabled();
        // Guides are recreated with each style change so they follow the new configuration.
        resizeGuides = new SelectionBorder(this, configuration);

        editingEnabled = true;
        draggingEnabled = true;
        // Editing state goes back to the defaults, so any earlier aspect override is dropped.
        keepAspectRatio = null;
    }

    public void setSelectedViews(@NonNull AnnotationView... selectedViews) {
        // Remove previous children and add the new ones.
        removeAllViews();
        childTouchEnabled = false;
        singleSelection = selectedViews.length == 1;
        for (AnnotationView annotationView : selectedViews) {
            final View view = annotationView.getView();
            final ViewGroup.LayoutParams params = view.getLayoutParams();
            // Every child must carry page layout params, since layout and resize both read its
            // page rect.
            if (!(params instanceof ZoomablePageLayout.PageLayoutParams)) {
                throw new IllegalArgumentException("Selected views have to use PageViewGroup.LayoutParams");
            }
            // Handles need exactly one selected annotation, and that annotation must be editable.
            singleSelection = singleSelection && annotationView.getAnnotation().isEditable();
            addView(view, params);
        }
        // Layout params are rebuilt from the new children here, and the page rect read below
        // depends on them.
        setLayoutParams(generateDefaultLayoutParams());

        // Compute the minimum size by remapping the default size to each child's bounding box
        // (in page coordinates).
        final RectF ourPageRect = getLayoutParams().pageRect.getPageRect();
        final float ourBoundingBoxWidth = ourPageRect.width();
        final float ourBoundingBoxHeight = Math.abs(ourPageRect.height());

        float maxChildBoundingBoxWidth = 0;
        float maxChildBoundingBoxHeight = 0;

        // minContentSize is the largest per-child minimum, each child's default size scaled up to
        // the size of the whole selection. Example: selection width 200, child width 100, default
        // width 20: ratio 0.5, 20/0.5=40, min(100,40)=40.
        for (int childIndex = 0, childCount = getChildCount(); childIndex < childCount; ++childIndex) {
            final AnnotationView view = (AnnotationView) getChildAt(childIndex);
            final AbstractAnnotation annotation = view.getAnnotation();
            final RectF viewRect = annotation.getBoundingBox();
            final Size defaultSize = annotation.getDefaultSize();

            final float annotationBoundingBoxWidth = viewRect.width();
            final float annotationBoundingBoxHeight = Math.abs(viewRect.height());

            final float boundingBoxWidthRatio = annotationBoundingBoxWidth / ourBoundingBoxWidth;
            final float boundingBoxHeightRatio = annotationBoundingBoxHeight / ourBoundingBoxHeight;

            maxChildBoundingBoxWidth = Math.max(maxChildBoundingBoxWidth,
                    Math.min(annotationBoundingBoxWidth, defaultSize.width / boundingBoxWidthRatio));
            maxChildBoundingBoxHeight = Math.max(maxChildBoundingBoxHeight,
                    Math.min(annotationBoundingBoxHeight, defaultSize.height / boundingBoxHeightRatio));

        }
        minContentSize = new Size(maxChildBoundingBoxWidth, maxChildBoundingBoxHeight);

        // Enforce aspect ratio for stamps without contents.
        updateAspectRatioFlag();
    }

    /**
     * Unlike user-provided flag which can be set into any state we use a separate `aspectRatioForced` flag
     * to store the actual value passed to the code moving the handles.
     *
     * Whenever the user-provided flag is null that means that the `aspectRatioForced` should be computed
     * based on what is being selected.
     *
     * Non-null user provided flag simply overrides it.
     */
    private void updateAspectRatioFlag() {
        // Null means no explicit choice was made, so the flag comes from the current children; a
        // stamp without content forces the ratio.
        if (keepAspectRatio == null) {
            // Force the aspect ratio if any child is a stamp without content.
            aspectRatioForced = false;
            for (int i = 0; i < getChildCount(); ++i) {
                final AnnotationView annotationView = (AnnotationView) getChildAt(i);
                if (AnnotationUtils.isStampWithoutContent(annotationView.getAnnotation())) {
                    aspectRatioForced = true;
                    return;
                }
            }
        } else {
            aspectRatioForced = keepAspectRatio;
        }
    }

    /**
     * Removes all children views from this ViewGroup and returns them in an array.
     */
    @NonNull
    public AnnotationView[] detachAnnotationViews() {
        AnnotationView[] annotationViews = new AnnotationView[getChildCount()];
        for (int i = 0; i < annotationViews.length; i++) {
            annotationViews[i] = (AnnotationView) getChildAt(i);
        }
        // Touch forwarding is reset before the children are removed, so it cannot outlive the
        // child it was meant for.
        childTouchEnabled = false;
        removeAllViews();
        return annotationViews;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        ZoomablePageLayout.PageLayoutParams pageLayoutParams = new ZoomablePageLayout.PageLayoutParams();

        // The matrix must be current before screen rects are turned back into page rects.
        updateMatrix();

        // Compute and cache the combined page position for all the children.
        pageLayoutParams.pageRect.set(Float.MAX_VALUE, Float.MIN_VALUE, Float.MIN_VALUE, Float.MAX_VALUE);
        final RectF pageRect = pageLayoutParams.pageRect.getPageRect();

        // Grow the bounding box so that it contains the page rect of every child.
        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {

            final View view = getChildAt(i);
            final ZoomablePageLayout.PageLayoutParams lp = (ZoomablePageLayout.PageLayoutParams) view.getLayoutParams();
            final RectF currentPageRect;
            // A child with a fixed size keeps that size on screen at any zoom, so its page rect is
            // rebuilt around its center through the inverse of the current matrix.
            if (lp.size == null) {
                currentPageRect = lp.pageRect.getPageRect();
            } else {
                lp.pageRect.updateScreenRect(matrix);
                final RectF screenRect = lp.pageRect.getScreenRect();
                screenRect.set(screenRect.centerX() - lp.size.width / 2.0f,
                        screenRect.centerY() - lp.size.height / 2.0f,
                        screenRect.centerX() + lp.size.width / 2.0f,
                        screenRect.centerY() + lp.size.height / 2.0f);

                currentPageRect = new RectF();
                MatrixUtils.inverseTransformRectTo(screenRect, currentPageRect, matrix);
            }
            pageRect.left = Math.min(currentPageRect.left, pageRect.left);
            pageRect.top = Math.max(currentPageRect.top, pageRect.top);
            pageRect.bottom = Math.min(currentPageRect.bottom, pageRect.bottom);
            pageRect.right = Math.max(currentPageRect.right, pageRect.right);
        }

        return pageLayoutParams;
    }

    public float getZoomScale() {
        return pageView.getZoomScale();
    }

    private void updateMatrix() {
        pageView.computeMatrix(matrix);
    }

    public void dragHandle(float dx, float dy, @NonNull ResizeParams params) {
        // Without a parent this view cannot request a new layout, so the drag does nothing.
        if (getParent() == null || !editingEnabled) {
            return;
        }

        final float horizontalMovementDiff = dx;
        final float verticalMovementDiff = dy;
        // The movement left over from earlier calls is added back, so a handle that was held by a
        // clamp or a snap catches up once the limit is released.
        dx = dx + params.offsetX;
        dy = dy + params.offsetY;

        final RectF boundingPageRect = getLayoutParams().pageRect.getPageRect();
        final RectF pageRect = pageView.getPDFRect();

        final float left = boundingPageRect.left;
        final float right = boundingPageRect.right;
        final float bottom = boundingPageRect.bottom;
        final float top = boundingPageRect.top;
        final float pageLeft = pageRect.left;
        final float pageRight = pageRect.right;
        final float pageBottom = pageRect.bottom;
        final float pageTop = pageRect.top;

        // A box already smaller than the minimum content size keeps its current size as the limit,
        // so a resize never forces it to grow.
        final float minWidthVector = Math.min(minContentSize.width, right - left);
        final float minHeightVector = Math.min(minContentSize.height, top - bottom);


        /**
         * Make sure that the changing size of this ViewGroup respects various constraints:
         * * minimum content size
         * * PDF page boundaries
         */
        final float leftSpan = MathUtils.clamp(dx, pageLeft - left, right - minWidthVector - left);
        final float rightSpan = MathUtils.clamp(dx, left + minWidthVector - right, pageRight - right);
        final float bottomSpan = MathUtils.clamp(dy, pageBottom - bottom, top - minHeightVector - bottom);
        final float topSpan = MathUtils.clamp(dy, bottom + minHeightVector - top, pageTop - top);

        resizeBounds.set(0, 0, 0, 0);

        // A locked edge gets a zero delta and stays put; only the unlocked edges follow the drag.
        if (params.leftLocked || params.rightLocked || params.topLocked || params.bottomLocked) {
            resizeBounds.left = params.leftLocked ? 0 : leftSpan;
            resizeBounds.right = params.rightLocked ? 0 : rightSpan;
            resizeBounds.bottom = params.bottomLocked ? 0 : bottomSpan;
            resizeBounds.top = params.topLocked ? 0 : topSpan;
        } else {
            // With no locked edge, both opposite edges get the same delta, taken from the span on
            // the side the drag points to.
            resizeBounds.left = resizeBounds.right = dx >= 0 ? rightSpan : leftSpan;
            resizeBounds.bottom = resizeBounds.top = dy >= 0 ? topSpan : bottomSpan;
        }

        /**
         * Snapping to guide lines. It is enabled only when we have resizeGuides enabled and we are
         * reported a handle that is being resized by the user.
         */
        if (resizeGuidesEnabled && params.handle != null && params.handleBounds != null) {
            final SelectionBorder border = resizeGuides;

            final RectF resizeBoundsAbs = resizeBounds;

            // Adjust resizeBounds if the handle snaps to a guide.
            if (border.updateBounds(pageRect, boundingPageRect, params.handleBounds, resizeBoundsAbs, params.handle,
                    minWidthVector, minHeightVector, aspectRatioForced)) {
                border.selectedHandle = params.handle;
            } else {
                // While the aspect ratio is forced, only a snapped resize is applied; an unsnapped
                // drag moves nothing, and its full movement piles up in the offsets.
                if (aspectRatioForced) {
                    // Not snapping anywhere - don't resize while the aspect ratio is forced.
                    resizeBoundsAbs.set(0, 0, 0, 0);
                }

                // If we're not aligning to anything - reset resize guides lines.
                resizeGuides.reset();
            }

            // Carry over the part of the movement that was not applied.
            params.offsetX += horizontalMovementDiff - resizeBoundsAbs.left - resizeBoundsAbs.right;
            params.offsetY += verticalMovementDiff - resizeBoundsAbs.top - resizeBoundsAbs.bottom;
        }

        // Transform the page rect as needed.
        RectUtils.applyInsets(boundingPageRect, resizeBounds);
        getParent().requestLayout();

        // Apply the same transformation also to the rects of our children.
        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            final AnnotationView childView = (AnnotationView) getChildAt(i);
            final ZoomablePageLayout.PageLayoutParams lp = (ZoomablePageLayout.PageLayoutParams) childView.getView().getLayoutParams();

            // Children get the same insets as the selection box, so relative placement inside a
            // single selection is kept.
            RectUtils.applyInsets(lp.pageRect.getPageRect(), resizeBounds);

            // Update the bounding boxes of the annotations right away as well.
            final AbstractAnnotation annotation = childView.getAnnotation();

            final RectF oldBoundingBox = annotation.getBoundingBox();
            final RectF newBoundingBox = new RectF(oldBoundingBox);

            RectUtils.applyInsets(newBoundingBox, resizeBounds);

            // transformBounds runs before setBoundingBox, while oldBoundingBox still holds the
            // pre-resize box it scales from.
            annotation.transformBounds(newBoundingBox, oldBoundingBox);
            annotation.setBoundingBox(newBoundingBox);
        }
    }

    @Override
    public ZoomablePageLayout.PageLayoutParams getLayoutParams() {
        return (ZoomablePageLayout.PageLayoutParams) super.getLayoutParams();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        updateMatrix();
        // Add padding to the view dimensions.
        // Padding is necessary to display a selection handle at the corner of the item.
        final PageRect ourPageRect = getLayoutParams().pageRect;
        ourPageRect.updateScreenRect(matrix);
        // The measured size is the selection's screen rect plus padding on each side, which leaves
        // room for the corner handles.
        setMeasuredDimension(
                (int) ourPageRect.getScreenRect().width() + getPaddingLeft() + getPaddingRight(),
                (int) ourPageRect.getScreenRect().height() + getPaddingTop() + getPaddingBottom()
        );
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        updateMatrix();
        // The children are positioned relative to this view's left and top edges.
        for (int index = 0, count = getChildCount(); index < count; index++) {
            final View view = getChildAt(index);
            final ZoomablePageLayout.PageLayoutParams lp = (ZoomablePageLayout.PageLayoutParams) view.getLayoutParams();

            // Compute the screen rect from the current matrix.
            lp.pageRect.updateScreenRect(matrix);
            RectF screenRect = lp.pageRect.getScreenRect();
            if (lp.size != null) {
                screenRect.set(screenRect.centerX() - lp.size.width / 2.0f,
                        screenRect.centerY() - lp.size.height / 2.0f,
                        screenRect.centerX() + lp.size.width / 2.0f,
                        screenRect.centerY() + lp.size.height / 2.0f);
            }
            // Children are placed relative to this view, so the view's own left and top are
            // subtracted from the screen rect.
            view.layout(
                    (int) screenRect.left - l,
                    (int) screenRect.top - t,
                    (int) screenRect.right - l,
                    (int) screenRect.bottom - t
            );

            if (view instanceof AnnotationView) {
                ((AnnotationView) view).setMatrix(matrix);
            }

        }

        // Edge-center handles are hidden when the ratio is forced, or when half the inner span is
        // shorter than minHandleSpan (24dp). Example: at 3x density 72px is needed, so the inner
        // width must be at least 144px.
        showTopBottomHandles = !aspectRatioForced &&
                (r - l - (getPaddingRight() + getPaddingLeft())) / 2 >= minHandleSpan;
        showLeftRightHandles = !aspectRatioForced &&
                (b - t - (getPaddingTop() + getPaddingBottom())) / 2 >= minHandleSpan;

        // Handle points are in this view's own coordinates, inset by handleRadius, which is half
        // the padding, so the circles fit inside the padding.
        handlePositions.get(HandlePosition.TOP_LEFT).set(handleRadius, handleRadius);
        handlePositions.get(HandlePosition.TOP_RIGHT).set(r - l - handleRadius, handleRadius);
        handlePositions.get(HandlePosition.BOTTOM_LEFT).set(handleRadius, b - t - handleRadius);
        handlePositions.get(HandlePosition.BOTTOM_RIGHT).set(r - l - handleRadius, b - t - handleRadius);

        if (showTopBottomHandles) {
            handlePositions.get(HandlePosition.TOP_CENTER).set((r - l) / 2, handleRadius);
            handlePositions.get(HandlePosition.BOTTOM_CENTER).set((r - l) / 2, b - t - handleRadius);
        }
        if (showLeftRightHandles) {
            handlePositions.get(HandlePosition.CENTER_LEFT).set(handleRadius, (b - t) / 2);
            handlePositions.get(HandlePosition.CENTER_RIGHT).set(r - l - handleRadius, (b - t) / 2);
        }

        invalidate();

        // Recompute the snapping guide for the selected handle.
        if (resizeGuides.selectedHandle != null) {
            resizeGuides.createGuidesPath();
            resizeGuides.view.invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Draw the guides under the resize handles.
        resizeGuides.draw(canvas);

        final int canvasWidth = canvas.getWidth();
        final int canvasHeight = canvas.getHeight();

        // See how much space is available in both directions and decide the size of handles
        // based on that. Also limit the size in absolute pixels.
        maxHandleSize = Math.min(Math.min(canvasWidth - 2 * handleRadius, canvasHeight - 2 * handleRadius)
                / 4, ViewUtils.dpToPixels(getContext(), 28));

        if (showBoundingBox && editingEnabled) {
            // Draw the bounding box for the selected annotations.
            final Point topLeftHandlePos = handlePositions.get(HandlePosition.TOP_LEFT);
            final Point bottomRightHandlePos = handlePositions.get(HandlePosition.BOTTOM_RIGHT);
            canvas.drawRect(topLeftHandlePos.x, topLeftHandlePos.y, bottomRightHandlePos.x, bottomRightHandlePos.y, strokePaint);
        }

        // Handles are shown only for a resizable single selection while the child is not taking
        // touches itself.
        if (!childTouchEnabled && resizeEnabled && singleSelection && editingEnabled) {
            // Draw the handles at each corner.
            drawHandle(canvas, HandlePosition.TOP_LEFT);
            drawHandle(canvas, HandlePosition.TOP_RIGHT);
            drawHandle(canvas, HandlePosition.BOTTOM_LEFT);
            drawHandle(canvas, HandlePosition.BOTTOM_RIGHT);

            if (showTopBottomHandles) {
                drawHandle(canvas, HandlePosition.TOP_CENTER);
                drawHandle(canvas, HandlePosition.BOTTOM_CENTER);
            }

            if (showLeftRightHandles) {
                drawHandle(canvas, HandlePosition.CENTER_LEFT);
                drawHandle(canvas, HandlePosition.CENTER_RIGHT);
            }
        }
    }

    private void drawHandle(Canvas canvas, HandlePosition handlePosition) {
        Point handlePoint = handlePositions.get(handlePosition);
        canvas.drawCircle(handlePoint.x, handlePoint.y, handleRadius, handlePaint);
    }

    public boolean containsTouch(@NonNull MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        // The event is tested against this view's bounds in the parent's coordinates, so it must
        // come in the parent's space.
        return (x >= getLeft() && x < getRight() &&
                y >= getTop() && y < getBottom());
    }

    /**
     * Switches the ViewGroup into editing mode - if supported.
     * @return true, if editing is activated, false if it is not supported.
     */
    public boolean activateChildTouch() {
        // Editing needs exactly one child. A failed startEditing leaves childTouchEnabled false,
        // so a later call can try again.
        if (getChildCount() == 1 && !childTouchEnabled) {
            AnnotationView child = (AnnotationView) getChildAt(0);
            //noinspection SimplifiableIfStatement
            if (!child.startEditing()) {
                // We couldn't initialize editing now, but we may be still able to do this later.
                return false;
            }

            childTouchEnabled = true;
            invalidate();
            return true;
        }
        return childTouchEnabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touches reach the child only once activateChildTouch has succeeded for a single child;
        // otherwise this view reports them as not handled.
        if (childTouchEnabled && getParent() != null && getChildCount() == 1) {
            if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                // Keep the parent from intercepting the touch events of our child.
                getParent().requestDisallowInterceptTouchEvent(true);
            }

            // Touch coordinates are in the parent's space; they are shifted into this view's space
            // for the child and shifted back afterwards, because the same event object continues
            // to the parent.
            float dx = -getLeft();
            float dy = -getTop();
            event.offsetLocation(dx, dy);
            final boolean handled = super.dispatchTouchEvent(event);
            event.offsetLocation(-dx, -dy);
            return handled;
        } else {
            return false;
        }
    }

    @Nullable
    private Point getHandlePosition(@NonNull final HandlePosition handle) {
        return handlePositions.get(handle);
    }

    /**
     * Turns on and off editing of the selection.
     *
     * @param editingEnabled - true to enable editing false to disable.
     */
    /** Starts text editing in the selected views that have editable text; false when none has. */
    public boolean startEditing() {
        boolean started = false;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AnnotationView && ((AnnotationView) getChildAt(i)).isTextEditable()) {
                started |= ((AnnotationView) getChildAt(i)).startEditing();
            }
        }
        return started;
    }

    public void setEditingEnabled(final boolean editingEnabled) {
        if (this.editingEnabled == editingEnabled) {
            return;
        }
        this.editingEnabled = editingEnabled;
        invalidate();
    }


    /**
     * Turns on and off drawing of the bounding box around the selected content.
     *
     * @param enabled - true to enable and false to disable showing the bounding box.
     */
    private void setShowBoundingBox(final boolean enabled) {
        if (showBoundingBox == enabled) {
            return;
        }
        showBoundingBox = enabled;
        invalidate();
    }

    @Override
    public void setResizeEnabled(boolean enabled) {
        if (resizeEnabled == enabled) {
            return;
        }
        resizeEnabled = enabled;
        invalidate();
    }

    @Override
    public boolean getResizeEnabled() {
        return resizeEnabled;
    }

    @Override
    public void setResizeGuidesEnabled(boolean enabled) {
        if (resizeGuidesEnabled == enabled) {
            return;
        }
        resizeGuidesEnabled = enabled;
        invalidate();
    }


    @Override
    public boolean getResizeGuidesEnabled() {
        return resizeGuidesEnabled;
    }

    @Override
    public void setKeepAspectRatioEnabled(boolean enabled) {
        // The null check comes first so the Boolean is never unboxed while it is null. Setting a
        // value also replaces the derived state with an explicit one.
        if (keepAspectRatio == null || keepAspectRatio != enabled) {
            keepAspectRatio = enabled;
            updateAspectRatioFlag();
            // Layout decides whether the edge-center handles are shown, and that depends on the
            // aspect flag.
            requestLayout();
        }
    }

    @Override
    public Boolean getKeepAspectRatio() {
        return keepAspectRatio;
    }

    @Override
    public void setDraggingEnabled(boolean enabled) {
        if (draggingEnabled == enabled) {
            return;
        }
        draggingEnabled = enabled;
        invalidate();
    }

    @Override
    public boolean getDraggingEnabled() {
        return draggingEnabled;
    }
}
