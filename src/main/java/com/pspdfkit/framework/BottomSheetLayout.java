package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.box.androidsdk.preview.R;

/**
 * A view group that shows a bottom sheet view with an animated height.
 * The content view of this {@link ViewGroup} must implement the {@link HeightBounded}
 * interface to provide the actual animated height.
 */
@SuppressLint("ViewConstructor")
public final class BottomSheetLayout<V extends View & HeightBounded> extends ViewGroup {

    /**
     * Interface to get called when the bottom sheet changes its visibility.
     */
    public interface Callback {
        /**
         * Called when the bottom sheet is hidden after the animation closes it.
         */
        void onHidden(@NonNull BottomSheetLayout bottomSheetLayout);

        /**
         * Called when the bottom sheet is shown after the animation opens it.
         */
        void onShown(@NonNull BottomSheetLayout bottomSheetLayout);

    }

    private int minHeight;
    private int maxHeight;
    private int cachedMaxHeight;

    /** Whether we should prevent our height from shrinking after growing. */
    boolean retainMaxHeight;

    /**
     * Current content view.
     */
    @Nullable
    private V contentView;

    /**
     * Height that overrides measures, or {@code Integer.MAX_VALUE} in case no
     * height was explicitly set.
     */
    private int targetHeight = Integer.MAX_VALUE;

    /**
     * Animator that is used to animate height changes.
     */
    @NonNull
    ToolbarAnimator animator = new ToolbarAnimator(this, new AnimatorCallbacks());

    static final int STATE_VISIBLE = 1;
    static final int STATE_DRAGGING = 2;
    static final int STATE_HIDING = 3;
    static final int STATE_GONE = 4;

    /**
     * One of the STATE_* constants.
     */
    int state = STATE_GONE;

    /**
     * State saved with {@link #onSaveInstanceState()} that needs to be restored once
     * {@link #contentView} is set. Or {@code null} if there is none.
     */
    @Nullable
    private SavedState pendingState;

    /**
     * Y position where the drag started.
     */
    private float touchStartY;

    /**
     * Height of the layout when the drag started.
     */
    private int touchStartHeight;

    /**
     * Callback to get notified when the bottom sheet gets shown or hidden.
     */
    @Nullable
    private Callback callback;
    @Nullable private CustomGestureDetector gestureDetector;

    public BottomSheetLayout(@NonNull Context context) {
        super(context);
        // Read values from the styles.
        final TypedArray typedArray = PropertyInspectorUtils.getPropertyInspectorStyles(getContext());
        minHeight = typedArray.getDimensionPixelSize(R.styleable.pspdf__PropertyInspector_pspdf__minHeight,
                ViewUtils.dpToPx(getContext(), 100));
        maxHeight = typedArray.getDimensionPixelSize(R.styleable.pspdf__PropertyInspector_pspdf__maxHeight,
                ViewUtils.dpToPx(getContext(), 400));
        int maxWidth = typedArray.getDimensionPixelSize(R.styleable.pspdf__PropertyInspector_pspdf__maxWidth,
                ViewUtils.dpToPx(getContext(), 480));
        int backgroundColor = typedArray.getColor(R.styleable.pspdf__PropertyInspector_pspdf__backgroundColor, Color.WHITE);
        // The TypedArray must be recycled after all reads; no attribute may be read past this
        // point.
        typedArray.recycle();

        // Apply background and elevation to the view.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        ViewCompat.setElevation(this, ViewUtils.dpToPx(getContext(), 16));
        // On screens narrower than the maximum width the sheet fills the width with square
        // corners; otherwise it is centred at maxWidth with only the top corners rounded.
        if (screenWidth < maxWidth) {
            setBackgroundColor(backgroundColor);
        } else {
            // Only the first four radii, the top-left and top-right x/y pairs, are rounded, since
            // the bottom edge sits against the screen bottom.
            int cornerRadius = getResources().getDimensionPixelSize(R.dimen.pspdf__inspector_corner_radius) + 2;
            ViewUtils.setBackgroundWithCornerRadii(this, backgroundColor, new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0f, 0f, 0f, 0f});
        }

        LayoutParams childParams = new FrameLayout.LayoutParams(screenWidth < maxWidth ? LayoutParams.MATCH_PARENT : maxWidth, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        setLayoutParams(childParams);
        // A no-op click listener makes the sheet consume taps, so they do not fall through to
        // views behind it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Intentionally disabled.
            }
        });
        setId(R.id.pspdf__bottom_sheet_layout);
    }

    /**
     * Use this method to set the contents of this layout before showing it.
     * You can only set one content view for the layout.
     */
    public final void setContentView(@NonNull final V contentView) {
        this.contentView = contentView;
        removeAllViews();
        // A new content view starts with fresh height bounds and no explicit target height.
        cachedMaxHeight = 0;
        targetHeight = Integer.MAX_VALUE;
        // Resetting the measured height to 0 makes the next measure start from the new content's
        // own height rather than the previous content's.
        setMeasuredDimension(0, 0);
        addView(contentView);

        // Handle resize grip.
        final View resizeHandle = contentView.findViewById(R.id.pspdf__bottom_sheet_drag_to_resize_view);
        if (resizeHandle != null) {
            resizeHandle.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        touchStartY = event.getY();
                        touchStartHeight = getHeight();
                        setState(STATE_DRAGGING);
                    } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                        // Dropping the grip below half the minimum height hides the sheet, but
                        // only when a callback exists to be told; otherwise the height snaps back
                        // into range.
                        final boolean closeToBottomDistance = getHeight() < getMinHeight() * 0.5f;
                        if (closeToBottomDistance && callback != null) {
                            hide(true);
                        } else if (targetHeight < getMinHeight()) {
                            animator.animateValues(targetHeight, getMinHeight());
                        } else if (targetHeight > getMaxHeight()) {
                            animator.animateValues(targetHeight, getMaxHeight());
                        } else {
                            setState(STATE_VISIBLE);
                        }
                    } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                        float heightDiffY = event.getY() - touchStartY;
                        // The new height is derived from the measured height minus the finger
                        // travel: e.g. measured 300, finger moved down 40 gives a target of 260.
                        setTargetHeight((int) (getMeasuredHeight() - heightDiffY), true);

                        // Compensate the event position for the height change of the layout.
                        event.offsetLocation(0, touchStartHeight - getHeight());
                    }

                    // The detector is created lazily on first touch and then reused for all later
                    // events from the grip.
                    if (gestureDetector == null) {
                        gestureDetector = new CustomGestureDetector(getContext(), new GestureListener());
                    }
                    gestureDetector.onTouchEvent(event);
                    // Consuming every event keeps the whole gesture stream, including ACTION_UP,
                    // arriving at this grip.
                    return true;
                }
            });
        }

        // Restored state may have arrived before any content existed; it is applied now that there
        // is a view to size.
        applyPendingState();
    }

    /**
     * When set to true, the layout will not animate to a smaller height after its content shrinks.
     */
    public final void setRetainMaxHeight(final boolean retainMaxHeight) {
        this.retainMaxHeight = retainMaxHeight;
    }

    /**
     * Sets a callback object that will be notified on bottom sheet visibility changes.
     */
    public final void setCallback(@Nullable Callback callback) {
        this.callback = callback;
    }

    /**
     * Hides the bottom sheet.
     */
    public final void hide(boolean animated) {
        // Any running height or slide animation is stopped first so its callbacks cannot change
        // the state after hiding starts.
        animator.cancelAnimations();
        if (animated) {
            setState(STATE_HIDING);
            animator.slideOut();
        } else {
            finishHide();
        }
    }

    /**
     * Shows the bottom sheet.
     */
    public final void show() {
        setState(STATE_VISIBLE);
        // Clears any offset left by a slide animation so the sheet sits fully on screen.
        setTranslationY(0);
        if (callback != null) {
            callback.onShown(this);
        }
    }

    private void finishHide() {
        setState(STATE_GONE);
        setVisibility(View.GONE);
        animator.cancelAnimations();
        if (callback != null) {
            callback.onHidden(this);
        }
    }

    /**
     * Sets the target height of the view. That is, the view is not necessarily showing this height.
     * Depending on its current animation state, the view might show a different height value.
     *
     * @param height Value of the new height.
     */
    private void setTargetHeight(int height, boolean isDragging) {
        // Don't allow height to be negative, but allow more than the maximum height while dragging.
        targetHeight = MathUtils.clamp(
                height,
                isDragging ? 0 : getMinHeight(),
                getMaxHeight() + (isDragging ? 50 : 0));
        requestLayout();
    }

    @Override
    protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        if (contentView == null) {
            // No content yet, fall back to the default size.
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                    getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
            return;
        }

        // Cap the available height at the maximum plus the 50px drag overshoot, so a large or
        // unspecified spec never yields a huge content height.
        final int maxViewHeight = MathUtils.clamp(
            MeasureSpec.getSize(heightMeasureSpec),
            0,
            maxHeight + 50);
        if (targetHeight != Integer.MAX_VALUE) {
            // A target height is set, measure the content exactly at it.
            final int clampedTargetHeight = MathUtils.clamp(targetHeight, 0, maxViewHeight);
            contentView.measure(
                    widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(clampedTargetHeight, MeasureSpec.EXACTLY));
        } else {
            // Measure the content first within the available height.
            contentView.measure(
                    widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(maxViewHeight, MeasureSpec.AT_MOST));

            // Clamp the content's suggested height to the allowed range.
            final int clampedHeight = MathUtils.clamp(
                    contentView.getSuggestedHeight(),
                    getMinHeight(),
                    Math.min(getMaxHeight(), maxViewHeight));
            // Using the larger of the clamped height and the current measured height keeps the
            // sheet from shrinking in a single measure pass; shrinking happens through the
            // animation below instead.
            contentView.measure(
                    widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(
                            Math.max(clampedHeight, getMeasuredHeight()),
                            MeasureSpec.EXACTLY));
            if (state == STATE_VISIBLE) {
                final int oldHeight = getHeight();
                // While visible, animate towards the new height after the next layout.
                ViewUtils.addOnGlobalLayoutListener(this, new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Skip the initial layout and layouts while not visible.
                        if (oldHeight == 0 || state != STATE_VISIBLE) {
                            return;
                        }

                        if (getHeight() > oldHeight) {
                            animator.slideView(oldHeight, clampedHeight, null);
                        } else if (!retainMaxHeight && getHeight() > clampedHeight) {
                            animator.slideView(oldHeight, clampedHeight, new Runnable() {
                                @Override
                                public void run() {
                                    setMeasuredDimension(getMeasuredWidth(), clampedHeight);
                                    setTranslationY(0);
                                    requestLayout();
                                }
                            });
                        }
                    }
                });
            }
        }

        // Update our measured dimension.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                Math.max(contentView.getMeasuredHeight(), getSuggestedMinimumHeight()));
    }

    @Override
    protected final void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        if (contentView != null) {
            contentView.layout(0, 0, contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
        }
    }

    private int getMinHeight() {
        return Math.max(minHeight, contentView != null ? contentView.getMinimumHeight() : 0);
    }

    private int getMaxHeight() {
        int heightBoundedMaxHeight = contentView != null ? contentView.getMaximumHeight() : Integer.MAX_VALUE;
        // Never let the maximum height shrink once it has grown.
        cachedMaxHeight = Math.max(cachedMaxHeight, Math.min(maxHeight, heightBoundedMaxHeight));
        return cachedMaxHeight;
    }

    /**
     * Set the state of this layout.
     */
    public final void setState(int state) {
        this.state = state;
    }

    @Override
    protected final Parcelable onSaveInstanceState() {
        SavedState ss = new SavedState(super.onSaveInstanceState());
        ss.targetHeight = targetHeight;
        return ss;
    }

    @Override
    protected final void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        pendingState = ss;
        applyPendingState();
    }

    private void applyPendingState() {
        if (pendingState == null || contentView == null) {
            return;
        }

        ViewUtils.addOnGlobalLayoutListener(this, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Don't update the view if the state hasn't changed.
                if (contentView != null && pendingState != null && pendingState.targetHeight != targetHeight) {
                    setTargetHeight(pendingState.targetHeight, false);
                }
                pendingState = null;
            }
        });
    }

    final class GestureListener extends CustomGestureDetector.ExtendedGestureAdapter {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, float velocityY) {
            // Flings below 1000 px/s, or any fling while gone, are left to the normal drag release
            // handling.
            if (state == STATE_GONE || Math.abs(velocityY) < 1000) {
                return false;
            }

            if (velocityY > 0) {
                // Flinging downwards, so shrink to the minimum height or hide.
                if (getHeight() > getMinHeight()) {
                    animator.animateValues(getHeight(), getMinHeight());
                } else if (targetHeight - velocityY * 0.1f < getMinHeight() * 0.5f) {
                    hide(true);
                }
            } else {
                // Flinging upwards, so grow to the maximum height.
                if (getHeight() < getMaxHeight()) {
                    animator.animateValues(getHeight(), getMaxHeight());
                }
            }
            return true;
        }
    }

    /**
     * The animator reports onHidden after sliding the sheet out and onShown after sliding it in.
     */
    final class AnimatorCallbacks implements ToolbarAnimator.AnimationCallbacks {

        @Override
        public void onPrepare() {
            setState(STATE_HIDING);
        }

        @Override
        public void onEnd() {
            setState(STATE_VISIBLE);
        }

        @Override
        public void onUpdate(int value) {
            // Animated heights go through the drag clamp, so animations may pass briefly outside
            // min/max like a drag.
            setTargetHeight(value, true);
        }

        @Override
        public void onHidden() {
            finishHide();
        }

        @Override
        public void onShown() {
            show();
        }
    }

    static final class SavedState extends BaseSavedState {
        int targetHeight;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            this.targetHeight = in.readInt();
        }

        @Override
        public final void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.targetHeight);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public final SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public final SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
