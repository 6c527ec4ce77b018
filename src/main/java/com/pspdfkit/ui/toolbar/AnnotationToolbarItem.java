/*
 * A toolbar button whose icon colour follows its state: tinted with the activated colour while
 * selected and with the normal colour otherwise, dimmed while disabled, and over a translucent
 * round highlight while selected. Every setter that changes the look goes through updateIcon, so
 * the tint and alpha are always worked out from the current colour, tinting flag, selected state
 * and enabled state together. An item built with a sub-item list is a group, and onDraw adds a
 * small corner triangle to it on the side given by the anchor that the owning toolbar sets.
 */
package com.pspdfkit.ui.toolbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageButton;

import com.pspdfkit.framework.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One item of a {@link DraggableToolbar}: an icon button, or a group whose sub-items the toolbar
 * shows in its submenu.
 */
public class AnnotationToolbarItem extends ImageButton {

    /** The side of the menu bar an item sits on. */
    public enum ItemPosition {
        START, END
    }

    /** Alpha of a disabled item's icon. */
    private static final int DISABLED_ALPHA = 0x61;

    /**
     * Fixed at creation; the toolbar reads it through getPosition.
     */
    @NonNull private final ItemPosition position;
    private final boolean selectable;
    /**
     * A private copy, so later changes to the caller's list are not seen. Null marks a single
     * item; a group built with an empty list is still a group.
     */
    @Nullable private final List<AnnotationToolbarItem> subItems;
    /**
     * Not final: setIconColor can change it. The activated colour below cannot change.
     */
    @ColorInt private int iconColor;
    @ColorInt private final int activatedIconColor;
    /**
     * Kept mutated so that the colour filter and alpha set on it do not spread to other drawables
     * loaded from the same resource.
     */
    @Nullable private Drawable icon;
    private boolean tintingEnabled = true;
    /**
     * TOP until the toolbar sets its own edge; only the group marker depends on it.
     */
    @NonNull private ToolbarCoordinatorLayout.LayoutParams.Anchor anchor = ToolbarCoordinatorLayout.LayoutParams.Anchor.TOP;
    /**
     * Paint and path are reused on every draw so that onDraw allocates nothing.
     */
    @NonNull private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    @NonNull private final Path indicatorPath = new Path();

    /**
     * Private: the two create methods choose between a single item and a group.
     */
    private AnnotationToolbarItem(@NonNull Context context, @IdRes int id, @Nullable Drawable icon, @NonNull String title,
                                  @ColorInt int iconColor, @ColorInt int activatedIconColor, @NonNull ItemPosition position,
                                  boolean selectable, @Nullable List<AnnotationToolbarItem> subItems) {
        super(context);
        setId(id);
        setContentDescription(title);
        setScaleType(ScaleType.CENTER);
        // Removes the button's default background, so that only the selection highlight is ever
        // drawn behind the icon.
        ViewUtils.setBackground(this, null);
        this.iconColor = iconColor;
        this.activatedIconColor = activatedIconColor;
        this.position = position;
        this.selectable = selectable;
        this.subItems = subItems != null ? new ArrayList<>(subItems) : null;
        // Comes last because updateIcon reads the colours set above.
        setIcon(icon);
    }

    /** A single item. Selectable items stay highlighted while selected. */
    @NonNull
    public static AnnotationToolbarItem create(@NonNull Context context, @IdRes int id, @Nullable Drawable icon, @NonNull String title,
                                               @ColorInt int iconColor, @ColorInt int activatedIconColor,
                                               @NonNull ItemPosition position, boolean selectable) {
        return new AnnotationToolbarItem(context, id, icon, title, iconColor, activatedIconColor, position, selectable, null);
    }

    /** A group item; a click opens its sub-items in the toolbar's submenu. */
    @NonNull
    public static AnnotationToolbarItem create(@NonNull Context context, @IdRes int id, @Nullable Drawable icon, @NonNull String title,
                                               @ColorInt int iconColor, @ColorInt int activatedIconColor,
                                               @NonNull ItemPosition position, boolean selectable,
                                               @NonNull List<AnnotationToolbarItem> subItems) {
        return new AnnotationToolbarItem(context, id, icon, title, iconColor, activatedIconColor, position, selectable, subItems);
    }

    @NonNull
    public ItemPosition getPosition() {
        return position;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public boolean isGroup() {
        return subItems != null;
    }

    /** The sub-items of a group; empty for a single item. */
    @NonNull
    public List<AnnotationToolbarItem> getSubItems() {
        // Callers get a read-only view, so the sub-items can only change through a new item.
        return subItems != null ? Collections.unmodifiableList(subItems) : Collections.<AnnotationToolbarItem>emptyList();
    }

    public void setIcon(@Nullable Drawable icon) {
        // A null icon clears the image through updateIcon.
        this.icon = icon != null ? icon.mutate() : null;
        updateIcon();
    }

    public void setIconColor(@ColorInt int iconColor) {
        this.iconColor = iconColor;
        updateIcon();
    }

    /** Without tinting the icon keeps its own colours (e.g. the colour swatch of the picker). */
    public void setTintingEnabled(boolean tintingEnabled) {
        this.tintingEnabled = tintingEnabled;
        updateIcon();
    }

    /** The edge of the screen the toolbar sits on; a group's marker points away from it. */
    public void setAnchor(@NonNull ToolbarCoordinatorLayout.LayoutParams.Anchor anchor) {
        this.anchor = anchor;
        // Only a redraw is needed, since the anchor changes just the marker's corner and not the
        // size.
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The highlight is an oval in the activated colour at alpha 0x33 of 0xFF; a new drawable
        // is built on each selection.
        if (selected) {
            GradientDrawable highlight = new GradientDrawable();
            highlight.setShape(GradientDrawable.OVAL);
            highlight.setColor(Color.argb(0x33, Color.red(activatedIconColor), Color.green(activatedIconColor), Color.blue(activatedIconColor)));
            ViewUtils.setBackground(this, highlight);
        } else {
            ViewUtils.setBackground(this, null);
        }
        // Switches the icon tint between the normal and activated colours.
        updateIcon();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateIcon();
    }

    private void updateIcon() {
        if (icon != null) {
            if (tintingEnabled) {
                // SRC_IN keeps the icon's shape and alpha but replaces every pixel's colour with
                // the tint.
                icon.setColorFilter(isSelected() ? activatedIconColor : iconColor, PorterDuff.Mode.SRC_IN);
            } else {
                icon.clearColorFilter();
            }
            // Disabled items are drawn at DISABLED_ALPHA instead of fully opaque.
            icon.setAlpha(isEnabled() ? 0xFF : DISABLED_ALPHA);
        }
        // Runs even when the icon is null, which clears any earlier image.
        setImageDrawable(icon);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Single items draw nothing beyond the icon.
        if (subItems == null) {
            return;
        }
        // A small corner triangle marks a group; it sits on the side where the submenu opens.
        final float size = ViewUtils.dpToPx(getContext(), 5f);
        final float inset = ViewUtils.dpToPx(getContext(), 6f);
        final int w = getWidth();
        final int h = getHeight();
        // The marker takes the same colour as the icon, so it follows the selected state too.
        indicatorPaint.setColor(isSelected() ? activatedIconColor : iconColor);
        indicatorPath.reset();
        // BOTTOM puts the triangle in the top-right corner and RIGHT puts it in the bottom-left;
        // TOP, LEFT and any other anchor put it in the bottom-right. For example, at one pixel per
        // dp on a 48 by 48 item, the default case joins (42,42), (37,42) and (42,37).
        switch (anchor) {
            case BOTTOM:
                indicatorPath.moveTo(w - inset, inset);
                indicatorPath.lineTo(w - inset - size, inset);
                indicatorPath.lineTo(w - inset, inset + size);
                break;
            case RIGHT:
                indicatorPath.moveTo(inset, h - inset);
                indicatorPath.lineTo(inset + size, h - inset);
                indicatorPath.lineTo(inset, h - inset - size);
                break;
            default:
                indicatorPath.moveTo(w - inset, h - inset);
                indicatorPath.lineTo(w - inset - size, h - inset);
                indicatorPath.lineTo(w - inset, h - inset - size);
                break;
        }
        indicatorPath.close();
        canvas.drawPath(indicatorPath, indicatorPaint);
    }
}
