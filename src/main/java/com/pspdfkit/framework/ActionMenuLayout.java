/*
 * Builds the content view of an ActionMenuDialog: an inflated layout with a title bar as its first
 * child, a rounded white background and two grids of action items. setItems splits the given items
 * by type. FIXED items go to one grid, whose icons sit on circles tinted with the theme's primary
 * color, and all other items go to a second grid with plain icons. A grid is hidden when it
 * receives no items. Both grids use listeners that pass clicks on enabled items to the host
 * dialog's listener along with the dialog itself.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.box.androidsdk.preview.R;
import com.pspdfkit.framework.views.utils.recyclerview.AutoSpanGridLayoutManager;
import com.pspdfkit.ui.actionmenu.ActionMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The view is only ever built from its host dialog, so the standard View constructors are not
 * provided.
 */
@SuppressLint("ViewConstructor")
final class ActionMenuLayout extends FrameLayout {

    @NonNull
    private final ActionMenuDialog actionMenuHost;

    @NonNull
    private RecyclerView fixedRecyclerView;

    @NonNull
    private ActionMenuAdapter fixedAdapter;

    @NonNull
    private RecyclerView standardRecyclerView;

    @NonNull
    private ActionMenuAdapter standardAdapter;

    @NonNull
    DialogTitleView toolbar;

    /**
     * Read from the theme's colorPrimary attribute, with pspdf__color passed as the fallback
     * resource; only the fixed grid uses it.
     */
    @ColorInt
    private int accentColor;

    public ActionMenuLayout(@NonNull ActionMenuDialog actionMenuHost) {
        super(actionMenuHost.getContext());

        this.actionMenuHost = actionMenuHost;

        // The layout is inflated without attaching so that it can be added next with explicit
        // MATCH_PARENT params.
        ViewGroup actionMenuLayout = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.pspdf__action_menu_layout, this, false);
        addView(actionMenuLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Load the accent color of this menu.
        accentColor = ViewUtils.getThemeColor(getContext(), R.attr.colorPrimary, R.color.pspdf__color);

        // Toolbar.
        toolbar = new DialogTitleView(getContext(), new DialogTitleStyleImpl(getContext()));
        // Index 0 places the title bar before all inflated children. It shows the share string
        // until setTitle changes or hides it.
        actionMenuLayout.addView(toolbar, 0);
        toolbar.setTitle(R.string.pspdf__share);

        // Background.
        ViewUtils.setRoundedBackground(actionMenuLayout, Color.WHITE, new float[]{ 10.0f, 10.0f, 10.0f, 10.0f, 0.0f, 0.0f, 0.0f, 0.0f });

        // Fixed recycler view.
        fixedAdapter = new ActionMenuAdapter(createItemListener(), accentColor);
        // Passing the accent color makes the fixed adapter draw tinted circles and padding behind
        // its icons.
        fixedRecyclerView = setupRecyclerView(actionMenuLayout, R.id.pspdf__fixed_menu_recycler_view, fixedAdapter);

        // Standard recycler view.
        standardAdapter = new ActionMenuAdapter(createItemListener(), Color.TRANSPARENT);
        // Color.TRANSPARENT makes this adapter skip the icon background and padding entirely.
        standardRecyclerView = setupRecyclerView(actionMenuLayout, R.id.pspdf__standard_menu_recycler_view, standardAdapter);

        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setFitsSystemWindows(true);
    }

    @NonNull
    private ActionMenuAdapter.ActionItemListener createItemListener() {
        return new ActionMenuAdapter.ActionItemListener() {
            @Override
            public void onItemClick(@NonNull ActionMenuItem item) {
                // Disabled items are dropped here, because the adapter forwards clicks regardless
                // of enabled state.
                if (item.isEnabled() && actionMenuHost.listener != null) {
                    actionMenuHost.listener.onItemClicked(actionMenuHost, item);
                }
            }

            @Override
            public boolean onItemLongClick(@NonNull ActionMenuItem item) {
                // Short-circuiting means a disabled item or a missing host listener yields false
                // without calling the host, so the long press counts as not handled.
                return item.isEnabled() && actionMenuHost.listener != null
                        && actionMenuHost.listener.onItemLongClicked(actionMenuHost, item);
            }
        };
    }

    @NonNull
    private RecyclerView setupRecyclerView(@NonNull View parentView, @IdRes int id, @NonNull ActionMenuAdapter adapter) {
        RecyclerView recyclerView = (RecyclerView) parentView.findViewById(id);
        recyclerView.setNestedScrollingEnabled(false);
        // The grid manager gets 3 and a 120dp size converted to pixels for the current screen
        // density.
        recyclerView.setLayoutManager(new AutoSpanGridLayoutManager(getContext(), 3, ViewUtils.dpToPx(getContext(), 120)));
        recyclerView.setAdapter(adapter);

        return recyclerView;
    }

    public void setItems(@NonNull List<ActionMenuItem> menuItems) {
        List<ActionMenuItem> fixedMenuItems = new ArrayList<>();
        List<ActionMenuItem> standardMenuItems = new ArrayList<>();
        // Relative order is kept within each group. For example, items [A fixed, B standard, C
        // fixed] give the fixed grid [A, C] and the standard grid [B].
        for (ActionMenuItem item : menuItems) {
            if (item.getType() == ActionMenuItem.ItemType.FIXED) {
                fixedMenuItems.add(item);
            } else {
                standardMenuItems.add(item);
            }
        }

        fixedAdapter.setItems(fixedMenuItems);
        // An empty group uses GONE rather than INVISIBLE, so its grid takes no space in the
        // layout.
        fixedRecyclerView.setVisibility(fixedMenuItems.isEmpty() ? View.GONE : View.VISIBLE);

        standardAdapter.setItems(standardMenuItems);
        standardRecyclerView.setVisibility(standardMenuItems.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setTitle(@Nullable String title) {
        // Null hides the title bar entirely instead of showing an empty title. A later non-null
        // title makes it visible again.
        if (title == null) {
            toolbar.setVisibility(GONE);
        } else {
            toolbar.setVisibility(VISIBLE);
            toolbar.setTitle(title);
        }
    }
}
