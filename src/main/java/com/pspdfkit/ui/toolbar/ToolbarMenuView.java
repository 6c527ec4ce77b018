/*
 * Lays out toolbar items as fixed-size squares in two groups. START items run from the left or
 * bottom edge, and END items run from the right or top edge. Orientation follows whether the view
 * is at least as wide as it is tall. setMenuItems splits the list by item position, swaps the
 * child views and leaves new items scaled to zero, so they stay invisible until showMenuItems
 * runs. showMenuItems and hideMenuItems return Completables that scale every item and complete
 * once all item animations end. The background is a flat colour for a horizontal main bar, and
 * otherwise a rounded rectangle whose rounded corners depend on the parent toolbar's anchor.
 */
package com.pspdfkit.ui.toolbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.pspdfkit.framework.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Completable;
import rx.CompletableSubscriber;

/**
 * A view group that lays out toolbar menu items at its start and at its end.
 */
public class ToolbarMenuView extends ViewGroup {
    /**
     * Zero, used as the starting item size and as the duration for non-animated show or hide.
     */
    private static final int unusedFlag = 0;

    /**
     * Corner radius applied to the background drawable.
     */
    private static final int cornerRadius = 8;

    /**
     * Initial capacity of the start item list.
     */
    private static final int unusedCount = 2;

    /**
     * Starting capacity of the end item list.
     */
    private static final int initialCapacity = 6;
    /**
     * Scale animation length in milliseconds when animation is requested.
     */
    private static final int animationDuration = 100;

    /**
     * Item edge length in dp. initialize converts it to pixels for itemSize.
     */
    public static final int defaultSize = 48;

    /**
     * An enum representing the side of the menu item.
     */
    public enum Side {
        START, END
    }

    /**
     * Items placed from the start edge. These lists and the child views are replaced together in
     * setMenuItems.
     */
    private List<AnnotationToolbarItem> startItems = new ArrayList<>(unusedCount);
    private List<AnnotationToolbarItem> endItems = new ArrayList<>(initialCapacity);

    private int backgroundColor = Color.BLUE;

    private boolean isSubmenu = false;
    /**
     * Edge length in pixels of every item. It is used for both measuring and positioning.
     */
    private int itemSize = unusedFlag;
    /** The icon colour given to the items; null leaves each item its own. */
    @Nullable private Integer iconColor;

    public ToolbarMenuView(final Context context) {
        super(context);
        initialize(context);
    }

    public ToolbarMenuView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ToolbarMenuView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(final Context context) {
        itemSize = ViewUtils.dpToPx(context, defaultSize);
    }

    /**
     * Horizontal example with width 480px, height 120px and itemSize 96: start items sit at x = 0,
     * 96, and so on. The last end item sits at x = 480 - 96 = 384 and the one before it at 288.
     * Every item gets y = (120 - 96) / 2 = 12. Vertically, start items stack upward from the
     * bottom and end items downward from the top. GONE items take no slot.
     */
    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        // The background is rebuilt only when the bounds change, because its shape depends on
        // orientation.
        if (changed) {
            updateBackground();
        }
        final boolean horizontal = isHorizontal();

        int pos = 0;
        for (final AnnotationToolbarItem item : startItems) {
            if (item.getVisibility() != GONE) {
                final int x = horizontal ? pos * itemSize : Math.max((getWidth() - itemSize) / 2, 0);
                final int y = horizontal ? Math.max(0, (getHeight() - itemSize) / 2) : getHeight() - (pos + 1) * itemSize;

                item.layout(x, y, x + itemSize, y + itemSize);
                ++pos;
            }
        }

        pos = 0;
        // End items are walked from last to first, so the last item ends up nearest the right or
        // top edge.
        for (int i = endItems.size() - 1; i >= 0; i--) {
            final AnnotationToolbarItem item = endItems.get(i);
            if (item.getVisibility() != GONE) {
                final int x = horizontal ? getWidth() - itemSize * (pos + 1) : Math.max((getWidth() - itemSize) / 2, 0);
                final int y = horizontal ? Math.max(0, (getHeight() - itemSize) / 2) : itemSize * pos;

                item.layout(x, y, x + itemSize, y + itemSize);
                ++pos;
            }
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The group takes its own size from the parent's specs, while every child is measured as
        // an exact itemSize square whatever its own preferences.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int specWidth = MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            child.measure(specWidth, specWidth);
        }
    }

    /**
     * Returning true consumes every touch, so touches on empty toolbar space do not reach views
     * underneath.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Consume all touch events.
        return true;
    }

    public void setMenuItems(@NonNull final List<AnnotationToolbarItem> items) {
        // The current items are captured before the lists are cleared, so their views can still be
        // removed below.
        final List<AnnotationToolbarItem> oldItems = getMenuItems();
        startItems.clear();
        endItems.clear();

        for (final AnnotationToolbarItem item : items) {
            if (item.getPosition() == AnnotationToolbarItem.ItemPosition.START) {
                startItems.add(item);
            } else {
                endItems.add(item);
            }
        }

        // Remove old menu items and reset their scale.
        for (final AnnotationToolbarItem item : oldItems) {
            // Scale is reset to 1 on removed items, so they are not left invisible after a
            // previous show or hide.
            removeView(item);
            item.setScaleX(1);
            item.setScaleY(1);
        }

        // Add new menu items, initially scaled down.
        for (final AnnotationToolbarItem item : items) {
            if (iconColor != null) {
                item.setIconColor(iconColor);
            }
            // New items start at scale zero and only appear after showMenuItems runs.
            item.setScaleX(0);
            item.setScaleY(0);
            addView(item);
        }
    }

    /**
     * The animation runs when the Completable is subscribed, not when this method returns. Each
     * subscription starts a fresh run over the items present at call time.
     */
    public Completable showMenuItems(final boolean animated) {
        return createShowAnimation(getMenuItems(), animated);
    }

    public Completable hideMenuItems(final boolean animated) {
        return createHideAnimation(getMenuItems(), animated);
    }

    /**
     * Returns a new list with start items first, then end items. Changing it does not change the
     * menu.
     */
    public List<AnnotationToolbarItem> getMenuItems() {
        final List<AnnotationToolbarItem> items = new ArrayList<>(startItems.size() + endItems.size());
        items.addAll(startItems);
        items.addAll(endItems);
        return items;
    }

    private Completable createShowAnimation(@NonNull final List<AnnotationToolbarItem> items, boolean animated) {
        return Completable.create(new MenuItemsAnimation(items, animated ? animationDuration : unusedFlag, true));
    }

    private Completable createHideAnimation(@NonNull final List<AnnotationToolbarItem> items, boolean animated) {
        return Completable.create(new MenuItemsAnimation(items, animated ? animationDuration : unusedFlag, false));
    }

    /** Gives the icon colour to the items shown now and to the ones set later. */
    public void setIconColor(final int iconColor) {
        this.iconColor = iconColor;
        for (final AnnotationToolbarItem item : getMenuItems()) {
            item.setIconColor(iconColor);
        }
    }

    public void setIsSubmenu(final boolean submenu) {
        isSubmenu = submenu;
        requestLayout();
    }

    @Override
    public void setBackgroundColor(final int backgroundColor) {
        this.backgroundColor = backgroundColor;
        updateBackground();
    }

    /**
     * The anchor is TOP unless the parent is a DraggableToolbar with layout params. In that case
     * the explicit anchor is used, or its default when none is set.
     */
    private void updateBackground() {
        // Set the background color.
        ToolbarCoordinatorLayout.LayoutParams.Anchor anchor = ToolbarCoordinatorLayout.LayoutParams.Anchor.TOP;
        if (getParent() instanceof DraggableToolbar) {
            final ToolbarCoordinatorLayout.LayoutParams lp = (ToolbarCoordinatorLayout.LayoutParams) ((DraggableToolbar) getParent()).getLayoutParams();
            if (lp != null) {
                anchor = (lp.anchor != null ? lp.anchor : lp.defaultAnchor);
            }
        }
        if (isHorizontal() && !isSubmenu) {
            super.setBackgroundColor(backgroundColor);
        } else {
            final GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            float[] cornerRadii;
            if (!isSubmenu) {
                // GradientDrawable corner radii run in x,y pairs for top-left, top-right,
                // bottom-right and bottom-left. The main vertical bar rounds all four corners by 8
                // pixels.
                cornerRadii = new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                        cornerRadius, cornerRadius, cornerRadius, cornerRadius };
            } else if (anchor == ToolbarCoordinatorLayout.LayoutParams.Anchor.TOP) {
                // A submenu under a TOP anchor rounds only its bottom corners. LEFT rounds the
                // right-hand corners, and any other anchor rounds the left-hand corners.
                cornerRadii = new float[] { 0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius };
            } else if (anchor == ToolbarCoordinatorLayout.LayoutParams.Anchor.LEFT) {
                cornerRadii = new float[] { 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0 };
            } else {
                cornerRadii = new float[] { cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius };
            }
            drawable.setCornerRadii(cornerRadii);
            drawable.setColor(backgroundColor);
            ViewUtils.setBackground(this, drawable);
        }

        // Let the menu items adapt to the anchor.
        for (final AnnotationToolbarItem item : getMenuItems()) {
            // Every item receives the anchor, even when the background is a flat colour.
            item.setAnchor(anchor);
        }
    }

    private boolean isHorizontal() {
        // A square view counts as horizontal.
        return (getWidth() >= getHeight());
    }

    /**
     * One show or hide pass over a fixed item list. It completes its subscriber after every item's
     * scale animation has ended or been cancelled.
     */
    class MenuItemsAnimation implements Completable.OnSubscribe {
        /**
         * The items to animate.
         */
        @NonNull
        private final List<AnnotationToolbarItem> items;

        /**
         * Animation duration.
         */
        private final long duration;

        /**
         * <code>true</code> if the items should be shown, <code>false</code> if the items should be hidden.
         */
        private final boolean show;

        /**
         * A counter used to track when the animation completes.
         */
        private int pendingCount;

        /**
         * A cached completable subscriber instance.
         */
        @Nullable
        private CompletableSubscriber subscriber;

        MenuItemsAnimation(@NonNull final List<AnnotationToolbarItem> items, final long duration, final boolean show) {
            this.items = items;
            this.duration = duration;
            this.show = show;

            // Counts down once per finished item animation, starting from the number of items.
            pendingCount = items.size();
        }

        @Override
        public void call(final CompletableSubscriber subscriber) {
            // A repeated subscription first completes the subscriber already waiting, then
            // replaces it.
            if (this.subscriber != null) {
                this.subscriber.onCompleted();
            }

            // With no items there is nothing to wait for, so completion is immediate.
            if (items.isEmpty()) {
                subscriber.onCompleted();
                return;
            }

            this.subscriber = subscriber;

            // Start animating the items.
            for (final AnnotationToolbarItem item : items) {
                // Each item scales to 1 for show or 0 for hide with a decelerating curve. A zero
                // duration applies the end state at once.
                ViewCompat.animate(item)
                          .scaleX(show ? 1 : 0)
                          .scaleY(show ? 1 : 0)
                          .setDuration(duration)
                          .setInterpolator(new DecelerateInterpolator())
                          .setListener(new ViewPropertyAnimatorListenerAdapter() {
                              @Override
                              public void onAnimationEnd(final View view) {
                                  onItemAnimationFinished();
                                  // The listener is cleared so that later animations of the same
                                  // item do not call back into this instance.
                                  ViewCompat.animate(item).setListener(null);
                              }

                              @Override
                              public void onAnimationCancel(final View view) {
                                  onItemAnimationFinished();
                                  ViewCompat.animate(item).setListener(null);
                              }
                          }).start();
            }
        }

        /**
         * Called after an annotation toolbar item animation has finished, either because it completed or because it got cancelled.
         */
        private void onItemAnimationFinished() {
            // A cancelled animation counts the same as a finished one, so hide or show still
            // completes if an item's animation is interrupted.
            if (subscriber != null) {
                pendingCount--;
                if (pendingCount == 0) {
                    subscriber.onCompleted();
                }
            }
        }
    }
}
