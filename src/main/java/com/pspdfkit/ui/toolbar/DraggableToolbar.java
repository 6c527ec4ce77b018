/*
 * A special-mode toolbar built as a ViewGroup of two ToolbarMenuView bars: a menu bar that always
 * holds the back button followed by the items from setMenuItems, and a submenu bar that is shown
 * while a group item is open. Clicks from all items reach onClick in subclasses, which first call
 * handleItemClick to open or close the submenu. The anchor in the toolbar's
 * ToolbarCoordinatorLayout.LayoutParams drives measuring (a row for TOP and BOTTOM, a column for
 * LEFT and RIGHT), the bar placement and where the submenu opens. When dragging is enabled, a move
 * past the touch slop takes the gesture from the items, the toolbar follows the finger through its
 * translation, and on release it docks at the nearest allowed edge.
 */
package com.pspdfkit.ui.toolbar;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.box.androidsdk.preview.R;
import com.pspdfkit.framework.ViewUtils;
import com.pspdfkit.ui.special_mode.controller.base.SpecialModeController;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import rx.Completable;
import rx.CompletableSubscriber;
import rx.functions.Action0;

/**
 * A toolbar of a special mode: a menu bar with a back button at its start and the mode's items,
 * and a submenu bar showing the items of an opened group. It docks at an edge of a
 * {@link ToolbarCoordinatorLayout}; a draggable toolbar can be dragged to another edge.
 */
public abstract class DraggableToolbar extends ViewGroup implements View.OnClickListener {

    /** The item at the start of the menu bar; subclasses leave their mode when it is clicked. */
    @NonNull protected final AnnotationToolbarItem backButton;
    /** The bar holding the back button and the menu items. */
    @NonNull protected final ToolbarMenuView menuView;
    /** The bar holding the sub-items of the opened group. */
    @NonNull protected final ToolbarMenuView submenuView;

    /**
     * Thickness of one bar in pixels, and the length each submenu item takes.
     */
    private final int itemSize;
    /**
     * Distance a finger must move before a touch counts as a drag instead of a click.
     */
    private final int touchSlop;
    private boolean draggable;
    /**
     * Set from the first move past the slop until the finger is lifted or the gesture is
     * cancelled; while it is set, handleItemClick uses up every click.
     */
    private boolean dragging;
    /**
     * Raw screen coordinates of the finger going down. They are used because the toolbar moves
     * under the finger while it is dragged.
     */
    private float downX;
    private float downY;
    /**
     * Holds the mode's items without the back button, so findItem, selection and
     * getCurrentlySelectedMenuItem never see the back button.
     */
    @NonNull private List<AnnotationToolbarItem> menuItems = new ArrayList<>();
    /**
     * The group whose sub-items the submenu shows, or null when the submenu is closed or closing.
     */
    @Nullable private AnnotationToolbarItem openGroup;

    public DraggableToolbar(Context context) {
        this(context, null);
    }

    public DraggableToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggableToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        itemSize = ViewUtils.dpToPx(context, ToolbarMenuView.defaultSize);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        final int barColor = ViewUtils.getThemeColor(context, R.attr.colorPrimary, R.color.pspdf__color_dark);

        backButton = AnnotationToolbarItem.create(context, R.id.pspdf__toolbar_back_button,
                AppCompatDrawableManager.get().getDrawable(context, R.drawable.pspdf__ic_arrow_back),
                context.getString(R.string.pspdf__back), Color.WHITE, Color.WHITE,
                AnnotationToolbarItem.ItemPosition.START, false);
        // The toolbar itself receives the back button's clicks, and subclasses decide what leaving
        // the mode means.
        backButton.setOnClickListener(this);

        menuView = new ToolbarMenuView(context);
        menuView.setBackgroundColor(barColor);
        addView(menuView);

        submenuView = new ToolbarMenuView(context);
        submenuView.setIsSubmenu(true);
        submenuView.setBackgroundColor(barColor);
        // Starts out GONE, so the first measure gives the toolbar one bar's thickness.
        submenuView.setVisibility(GONE);
        addView(submenuView);

        // Starts at the top edge with every edge allowed for docking.
        setLayoutParams(new ToolbarCoordinatorLayout.LayoutParams(ToolbarCoordinatorLayout.LayoutParams.Anchor.TOP,
                EnumSet.allOf(ToolbarCoordinatorLayout.LayoutParams.Anchor.class)));
    }

    /** Attaches the controller of the mode this toolbar shows. */
    public abstract void bindController(@NonNull SpecialModeController controller);

    /** Lets go of the controller; calling it without one does nothing. */
    public abstract void unbindController();

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public boolean isDraggable() {
        return draggable;
    }

    /**
     * Keeps the toolbar's parameters a {@link ToolbarCoordinatorLayout.LayoutParams}: other ones are
     * replaced by the current anchor.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Parameters from a parent that are not coordinator parameters are dropped, so the anchor
        // and the allowed edges survive being added to a layout.
        if (!(params instanceof ToolbarCoordinatorLayout.LayoutParams)) {
            final ViewGroup.LayoutParams current = getLayoutParams();
            params = current instanceof ToolbarCoordinatorLayout.LayoutParams ? current
                    : new ToolbarCoordinatorLayout.LayoutParams(ToolbarCoordinatorLayout.LayoutParams.Anchor.TOP,
                    EnumSet.allOf(ToolbarCoordinatorLayout.LayoutParams.Anchor.class));
        }
        super.setLayoutParams(params);
    }

    @NonNull
    private ToolbarCoordinatorLayout.LayoutParams.Anchor getAnchor() {
        final ViewGroup.LayoutParams lp = getLayoutParams();
        // Defaults to TOP if no coordinator parameters are set yet.
        return lp instanceof ToolbarCoordinatorLayout.LayoutParams ? ((ToolbarCoordinatorLayout.LayoutParams) lp).anchor
                : ToolbarCoordinatorLayout.LayoutParams.Anchor.TOP;
    }

    private boolean isHorizontal() {
        final ToolbarCoordinatorLayout.LayoutParams.Anchor anchor = getAnchor();
        return anchor == ToolbarCoordinatorLayout.LayoutParams.Anchor.TOP || anchor == ToolbarCoordinatorLayout.LayoutParams.Anchor.BOTTOM;
    }

    // region Items

    /** Shows the items in the menu bar, after the back button. */
    public void setMenuItems(@NonNull List<AnnotationToolbarItem> items) {
        // Closes any open group first, so openGroup cannot point at an item that is being
        // replaced.
        closeSubmenu(false);
        menuItems = new ArrayList<>(items);
        // The bar's list gets the back button in front; menuItems itself does not include it.
        final List<AnnotationToolbarItem> barItems = new ArrayList<>(items.size() + 1);
        barItems.add(backButton);
        barItems.addAll(items);
        // Sub-items also report their clicks here, because they are shown in the submenu bar.
        for (AnnotationToolbarItem item : items) {
            item.setOnClickListener(this);
            for (AnnotationToolbarItem subItem : item.getSubItems()) {
                subItem.setOnClickListener(this);
            }
        }
        menuView.setMenuItems(barItems);
        // Shows the new items at once, without an animation.
        menuView.showMenuItems(false).subscribe();
    }

    /** The items set with {@link #setMenuItems(List)}. */
    @NonNull
    public List<AnnotationToolbarItem> getMenuItems() {
        // A copy, so callers cannot change the toolbar's own list.
        return new ArrayList<>(menuItems);
    }

    /** The item with the id among the menu items and their sub-items, or null. */
    @Nullable
    public AnnotationToolbarItem findItem(@IdRes int id) {
        // Searches one level deep and returns the first match, trying each item before its
        // sub-items.
        for (AnnotationToolbarItem item : menuItems) {
            if (item.getId() == id) {
                return item;
            }
            for (AnnotationToolbarItem subItem : item.getSubItems()) {
                if (subItem.getId() == id) {
                    return subItem;
                }
            }
        }
        return null;
    }

    public void setMenuItemVisibility(@IdRes int id, int visibility) {
        final AnnotationToolbarItem item = findItem(id);
        // Does nothing for unknown ids or when the visibility does not change.
        if (item == null || item.getVisibility() == visibility) {
            return;
        }
        item.setVisibility(visibility);
        // Hiding the open group also closes its submenu, so that no submenu is left without its
        // group item.
        if (item == openGroup && visibility != VISIBLE) {
            closeSubmenu(false);
        }
        // Both bars are laid out again because either of them may hold the item.
        menuView.requestLayout();
        submenuView.requestLayout();
    }

    public void setMenuItemEnabled(@IdRes int id, boolean enabled) {
        final AnnotationToolbarItem item = findItem(id);
        if (item != null) {
            item.setEnabled(enabled);
        }
    }

    /** The selected menu item, or null. */
    @Nullable
    public AnnotationToolbarItem getCurrentlySelectedMenuItem() {
        // Only top-level items are checked; sub-items are not.
        for (AnnotationToolbarItem item : menuItems) {
            if (item.isSelected()) {
                return item;
            }
        }
        return null;
    }

    /** Selects a selectable item; the item selected before is deselected. */
    public void selectItem(@NonNull AnnotationToolbarItem item) {
        // Items that are not selectable are left as they are, and the current selection stays.
        if (!item.isSelectable()) {
            return;
        }
        for (AnnotationToolbarItem other : menuItems) {
            if (other != item && other.isSelected()) {
                other.setSelected(false);
            }
        }
        item.setSelected(true);
    }

    public void deselectItem(@NonNull AnnotationToolbarItem item) {
        item.setSelected(false);
    }

    /** Shrinks the item briefly and deselects it; completes when the item is back to its size. */
    @NonNull
    public Completable createDeselectAnimation(@NonNull final AnnotationToolbarItem item) {
        // Nothing runs until the Completable is subscribed to. The item shrinks to 0.8 over 80 ms,
        // is deselected while at its smallest, and then grows back over another 80 ms, so it
        // completes about 160 ms after subscribing.
        return Completable.create(new Completable.OnSubscribe() {
            @Override
            public void call(final CompletableSubscriber subscriber) {
                ViewCompat.animate(item).scaleX(0.8f).scaleY(0.8f).setDuration(80).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        item.setSelected(false);
                        ViewCompat.animate(item).scaleX(1f).scaleY(1f).setDuration(80).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                subscriber.onCompleted();
                            }
                        }).start();
                    }
                }).start();
            }
        });
    }

    /**
     * Handles what every toolbar does with a click: a group opens its sub-items in the submenu, or
     * closes them when they are open (the click is then used up); a click on any other menu item
     * closes the submenu.
     *
     * @return true when the click is used up and the subclass should not act on it.
     */
    protected boolean handleItemClick(@NonNull AnnotationToolbarItem item) {
        // The release at the end of a drag must not act as a click on the item under the finger.
        if (dragging) {
            return true;
        }
        if (item.isGroup()) {
            // A second click on the open group closes it.
            if (item == openGroup) {
                closeSubmenu(true);
                return true;
            }
            // Opening a group from the bar replaces any group that was open. The click is still
            // passed on to the subclass.
            openSubmenu(item);
            return false;
        }
        // Clicks on sub-items fall outside this check, so the submenu stays open for them.
        if (menuItems.contains(item) || item == backButton) {
            closeSubmenu(true);
        }
        return false;
    }

    private void openSubmenu(@NonNull AnnotationToolbarItem group) {
        openGroup = group;
        // The bar gets a copy of the group's sub-items, taken when the group is opened.
        submenuView.setMenuItems(new ArrayList<>(group.getSubItems()));
        submenuView.setVisibility(VISIBLE);
        submenuView.showMenuItems(true).subscribe();
        // The toolbar is measured again at double thickness, now that the submenu is visible.
        requestLayout();
    }

    private void closeSubmenu(boolean animated) {
        if (openGroup == null) {
            return;
        }
        // Cleared before the hide animation, so a group opened while it runs is not shut by the
        // check below.
        openGroup = null;
        submenuView.hideMenuItems(animated).subscribe(new Action0() {
            @Override
            public void call() {
                // Hides the bar only if no other group was opened while it was closing.
                if (openGroup == null) {
                    submenuView.setVisibility(GONE);
                    requestLayout();
                }
            }
        });
    }

    // endregion

    // region Layout

    private int visibleCount(@NonNull List<AnnotationToolbarItem> items) {
        int count = 0;
        for (AnnotationToolbarItem item : items) {
            // INVISIBLE items still take space, so only GONE items are left out of the count.
            if (item.getVisibility() != GONE) {
                count++;
            }
        }
        return count;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final boolean horizontal = isHorizontal();
        final boolean submenuShown = submenuView.getVisibility() != GONE;
        // One bar, or two when the submenu is shown; for example, 48 px items give 96 px.
        final int thickness = itemSize * (submenuShown ? 2 : 1);
        // Along the bar the toolbar takes the full length offered; across it, the thickness is
        // fitted to the spec by resolveSize.
        final int width = horizontal ? MeasureSpec.getSize(widthMeasureSpec) : resolveSize(thickness, widthMeasureSpec);
        final int height = horizontal ? resolveSize(thickness, heightMeasureSpec) : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        final int length = horizontal ? width : height;
        final int exactItem = MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY);
        final int exactLength = MeasureSpec.makeMeasureSpec(length, MeasureSpec.EXACTLY);
        if (horizontal) {
            menuView.measure(exactLength, exactItem);
        } else {
            menuView.measure(exactItem, exactLength);
        }
        if (submenuShown) {
            // The submenu is as long as its visible items need, at least one item and at most the
            // toolbar's length. For example, three visible sub-items of 48 px give 144 px.
            final int submenuLength = MeasureSpec.makeMeasureSpec(Math.min(length, itemSize * Math.max(1, visibleCount(submenuView.getMenuItems()))), MeasureSpec.EXACTLY);
            if (horizontal) {
                submenuView.measure(submenuLength, exactItem);
            } else {
                submenuView.measure(exactItem, submenuLength);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final ToolbarCoordinatorLayout.LayoutParams.Anchor anchor = getAnchor();
        final int width = r - l;
        final int height = b - t;
        // The menu bar sits against the docked edge: at the far end for RIGHT or BOTTOM, and at 0
        // otherwise.
        final int barLeft = anchor == ToolbarCoordinatorLayout.LayoutParams.Anchor.RIGHT ? width - itemSize : 0;
        final int barTop = anchor == ToolbarCoordinatorLayout.LayoutParams.Anchor.BOTTOM ? height - itemSize : 0;
        menuView.layout(barLeft, barTop, barLeft + menuView.getMeasuredWidth(), barTop + menuView.getMeasuredHeight());

        if (submenuView.getVisibility() == GONE) {
            return;
        }
        final int subWidth = submenuView.getMeasuredWidth();
        final int subHeight = submenuView.getMeasuredHeight();
        // The submenu opens next to the bar, lined up with its group item where there is room.
        final int itemStart = openGroup != null ? (isHorizontal() ? openGroup.getLeft() : openGroup.getTop()) : 0;
        int subLeft;
        int subTop;
        switch (anchor) {
            case BOTTOM:
                // The start is clamped so that the submenu stays inside the toolbar. For example,
                // with a width of 1080, a submenu width of 144 and a group at 1000, subLeft
                // becomes 936.
                subLeft = Math.max(0, Math.min(itemStart, width - subWidth));
                // Above the bar, on the side away from the bottom edge.
                subTop = barTop - subHeight;
                break;
            case LEFT:
                subLeft = itemSize;
                subTop = Math.max(0, Math.min(itemStart, height - subHeight));
                break;
            case RIGHT:
                // To the left of the bar, on the side away from the right edge.
                subLeft = barLeft - subWidth;
                subTop = Math.max(0, Math.min(itemStart, height - subHeight));
                break;
            default:
                subLeft = Math.max(0, Math.min(itemStart, width - subWidth));
                subTop = itemSize;
                break;
        }
        submenuView.layout(subLeft, subTop, subLeft + subWidth, subTop + subHeight);
    }

    // endregion

    // region Dragging

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Without dragging, touches go straight to the items.
        if (!draggable) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                // The down event is not taken, so items still get it and a tap stays a click.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getRawX() - downX) > touchSlop || Math.abs(event.getRawY() - downY) > touchSlop) {
                    dragging = true;
                    // Taking the gesture here means the items get a cancel instead of a click. The
                    // submenu closes without animation before the drag starts.
                    closeSubmenu(false);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            // Touches that are not part of a drag get the default ViewGroup handling.
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Follows the finger through the translation only; the layout does not change
                // until release.
                setTranslationX(event.getRawX() - downX);
                setTranslationY(event.getRawY() - downY);
                return true;
            case MotionEvent.ACTION_UP:
                // Runs before the reset below so that the new anchor places the toolbar once the
                // translation is gone.
                dockAt(event.getRawX(), event.getRawY());
                // fall through
            case MotionEvent.ACTION_CANCEL:
                setTranslationX(0);
                setTranslationY(0);
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    /** Docks at the allowed edge of the parent nearest to the screen point. */
    private void dockAt(float rawX, float rawY) {
        // Does nothing unless the parent is a View and coordinator parameters are set.
        if (!(getParent() instanceof View) || !(getLayoutParams() instanceof ToolbarCoordinatorLayout.LayoutParams)) {
            return;
        }
        final View parent = (View) getParent();
        final int[] location = new int[2];
        parent.getLocationOnScreen(location);
        // Turns the screen point into the parent's coordinates.
        final float x = rawX - location[0];
        final float y = rawY - location[1];
        final ToolbarCoordinatorLayout.LayoutParams lp = (ToolbarCoordinatorLayout.LayoutParams) getLayoutParams();
        // With no allowed edges the loop does nothing and the anchor stays as it is; on a tie the
        // edge found first keeps the place.
        ToolbarCoordinatorLayout.LayoutParams.Anchor nearest = lp.anchor;
        float nearestDistance = Float.MAX_VALUE;
        for (ToolbarCoordinatorLayout.LayoutParams.Anchor anchor : lp.allowedAnchors) {
            final float distance;
            switch (anchor) {
                case BOTTOM:
                    // Each distance runs from the point to one edge. For example, in a 1000 by
                    // 2000 parent a release at (100, 1500) gives TOP 1500, BOTTOM 500, LEFT 100
                    // and RIGHT 900, so LEFT wins.
                    distance = parent.getHeight() - y;
                    break;
                case LEFT:
                    distance = x;
                    break;
                case RIGHT:
                    distance = parent.getWidth() - x;
                    break;
                default:
                    distance = y;
                    break;
            }
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = anchor;
            }
        }
        // Only a changed anchor is set. Setting the parameters again makes the parent lay the
        // toolbar out at its new edge.
        if (nearest != lp.anchor) {
            lp.setAnchor(nearest);
            setLayoutParams(lp);
        }
    }

    // endregion
}
