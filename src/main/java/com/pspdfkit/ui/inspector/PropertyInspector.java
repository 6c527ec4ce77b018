package com.pspdfkit.ui.inspector;

import android.animation.LayoutTransition;
import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.pspdfkit.framework.DialogTitleView;
import com.pspdfkit.framework.HeightBounded;
import com.pspdfkit.framework.InspectorTitleStyle;

import java.util.List;

/**
 * A panel that shows pickers for the properties of an annotation or a creation tool, under a title.
 * An {@link InspectorCoordinator} shows it at the bottom of the screen.
 */
public final class PropertyInspector extends LinearLayout implements HeightBounded {

    @NonNull private final DialogTitleView titleView;
    @NonNull private final ScrollView scrollView;
    @NonNull private final LinearLayout itemsLayout;
    private boolean cancelOnTouchOutside;

    public PropertyInspector(@NonNull Context context) {
        super(context);
        setOrientation(VERTICAL);
        titleView = new DialogTitleView(context, new InspectorTitleStyle(context));
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        scrollView = new ScrollView(context);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(VERTICAL);
        scrollView.addView(itemsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 gives the scroll view the space left under the title, so the
        // title stays put while the items scroll.
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public void setTitle(@StringRes int titleRes) {
        titleView.setTitle(titleRes);
    }

    /** Shows the items in place of the current ones; with animate, the change of size is animated. */
    public void setInspectorItems(@NonNull List<InspectorItem> items, boolean animate) {
        // The transition is set before the views are swapped so that the swap itself is animated;
        // null turns animation off for this call and for later changes too.
        itemsLayout.setLayoutTransition(animate ? new LayoutTransition() : null);
        itemsLayout.removeAllViews();
        for (InspectorItem item : items) {
            itemsLayout.addView(item.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /** Removes all items. */
    public void clear() {
        itemsLayout.removeAllViews();
    }

    /** Whether a touch outside the inspector dismisses it. */
    public void setCancelOnTouchOutside(boolean cancelOnTouchOutside) {
        this.cancelOnTouchOutside = cancelOnTouchOutside;
    }

    public boolean isCancelOnTouchOutside() {
        return cancelOnTouchOutside;
    }

    /** Public, so that the inspectors can keep the state for their own saved state. */
    @Override
    public Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    /**
     * Public for the same reason as onSaveInstanceState, so the inspectors can hand the state
     * back.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    /** The title and the first item. */
    @Override
    public int getMinimumHeight() {
        // With no items this is the title's height alone.
        int firstItem = itemsLayout.getChildCount() > 0 ? measured(itemsLayout.getChildAt(0)) : 0;
        return measured(titleView) + firstItem;
    }

    /** The title and all items. */
    @Override
    public int getSuggestedHeight() {
        int height = measured(titleView);
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            height += measured(itemsLayout.getChildAt(i));
        }
        return height;
    }

    @Override
    public int getMaximumHeight() {
        // Never more than the title and all items together.
        return getSuggestedHeight();
    }

    private int measured(@NonNull View view) {
        // A view not yet laid out has a measured height of 0, so it is measured here: width at
        // most ours, but at least 1 before layout, with height unbounded. A view whose real height
        // is 0 is measured again on every call.
        if (view.getMeasuredHeight() == 0) {
            view.measure(MeasureSpec.makeMeasureSpec(Math.max(getWidth(), 1), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        return view.getMeasuredHeight();
    }
}
