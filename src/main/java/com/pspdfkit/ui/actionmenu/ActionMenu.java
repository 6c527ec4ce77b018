package com.pspdfkit.ui.actionmenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.FragmentActivity;

import com.box.androidsdk.preview.R;
import com.pspdfkit.framework.ActionMenuDialog;
import com.pspdfkit.framework.ChangeNotifyingList;
import com.pspdfkit.framework.CollectionUtils;
import com.pspdfkit.framework.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * This class is used for displaying a menu from where different actions can be executed.
 *
 * @see PrintableShareMenu
 * @see ActionMenuItem
 * @see ActionMenuListener
 */
public class ActionMenu {
    /**
     * Held only while attached; null after detach, and every method that needs a context checks
     * for that and backs out or throws.
     */
    @Nullable @VisibleForTesting FragmentActivity activity;

    /**
     * Loads a drawable tinted white; throws rather than returning null so callers can keep icon
     * fields non-null.
     */
    @NonNull
    public static Drawable getDrawable(@NonNull Context context, @DrawableRes int id) {
        Drawable tintedDrawable = ViewUtils.getDrawable(context, id, context.getResources().getColor(R.color.pspdf__color_white));
        if (tintedDrawable == null) {
            throw new IllegalArgumentException("Can't retrieve drawable with id: " + id);
        }
        return tintedDrawable;
    }

    @NonNull private List<ActionMenuItem> items = new ArrayList<>();
    @Nullable private ActionMenuDialog dialog;
    @NonNull private ChangeNotifyingList<ActionMenuListener> listeners = new ChangeNotifyingList<>();
    @Nullable private String title;
    /**
     * Survives detach/attach, so a menu recreated with a new activity can pick its dialog back up.
     */
    private boolean shown;

    public ActionMenu(@NonNull FragmentActivity activity) {
        attach(activity);
    }

    public void attach(@NonNull FragmentActivity activity) {
        this.activity = activity;

        // Restore shown state
        if (shown && ActionMenuDialog.find(activity.getSupportFragmentManager()) != null) {
            this.dialog = ActionMenuDialog.get(activity.getSupportFragmentManager());
            updateDialog();
        }
    }

    /**
     * Drops the activity and dialog references but leaves shown set, so a later attach can restore
     * the dialog.
     */
    public void detach() {
        activity = null;
        dialog = null;
    }

    public void addListener(@NonNull ActionMenuListener listener) {
        listeners.add(listener);
    }

    public void removeListener(@NonNull ActionMenuListener listener) {
        listeners.remove(listener);
    }

    /**
     * Displays the action menu. After calling this method {@link ActionMenuListener#onBeforeShow(ActionMenu)} will be called.
     * If the callback returns false the action menu won't be displayed.
     *
     * @return Returns true if the menu is currently being displayed or is about to be displayed.
     *
     * @see ActionMenuListener#onBeforeShow
     */
    public boolean show() {
        if (activity == null) {
            return false;
        }

        // Every listener has to allow showing the menu.
        for (ActionMenuListener listener : listeners) {
            if (!listener.onBeforeShow(this)) {
                return false;
            }
        }

        // Handling empty or single items case.
        if (items.isEmpty()) {
            onNoItemsFound();
            return false;
        }
        if (items.size() == 1) {
            onItemClicked(items.get(0));
            return false;
        }

        // shown is set only once a dialog is actually created here.
        this.dialog = ActionMenuDialog.create(activity.getSupportFragmentManager());
        shown = true;
        updateDialog();
        return true;
    }

    @Nullable
    protected ActionMenuDialog getDialog() {
        return dialog;
    }

    /**
     * Pushes title and items to the dialog and installs a fresh callback, since a restored dialog
     * carries no listener.
     */
    private void updateDialog() {
        if (dialog == null) {
            return;
        }

        // Apply settings
        dialog.setTitle(title);
        dialog.setItems(items);

        // Listen for dialog events.
        FragmentCallbacks callbacks = new FragmentCallbacks();
        dialog.listener = callbacks;
    }

    /**
     * Dismisses the action menu if currently displayed.
     */
    public void dismiss() {
        // A dialog not yet added is left alone and shown stays true.
        if (dialog != null && dialog.isAdded()) {
            dialog.dismiss();
            dialog = null;
            shown = false;
        }
    }

    /**
     * Sets the title for the action menu.
     *
     * @param resId String resource of the title.
     *
     * @see #setTitle(String)
     */
    public void setTitle(@StringRes int resId) {
        if (getActivity() == null) {
            throw new IllegalStateException("Can't set title from string resource when action menu is detached from activity!");
        }
        setTitle(getActivity().getString(resId));
    }

    public void setTitle(@Nullable String title) {
        this.title = title;
        if (dialog != null) {
            dialog.setTitle(title);
        }
    }

    /**
     * Sets the list of items for this action menu.
     *
     * @param newItems List of items.
     *
     * @see ActionMenuItem
     */
    public void setItems(@Nullable List<ActionMenuItem> newItems) {
        // Guards against clearing the list when handed back the very list returned by getItems,
        // which the copy below would otherwise be built from.
        if (items == newItems) {
            return;
        }

        // Copies so later changes to the caller's list don't reach the menu; null becomes an empty
        // list.
        this.items = new ArrayList<>(CollectionUtils.emptyIfNull(newItems));
        if (dialog != null) {
            dialog.setItems(this.items);
        }
    }

    /**
     * Adds an item to the action menu.
     *
     * @param item The action item to be added.
     *
     * @see #addItems(List)
     */
    public void addItem(@NonNull ActionMenuItem item) {
        this.items.add(item);
        if (dialog != null) {
            dialog.setItems(this.items);
        }
    }

    /**
     * Adds a collection of items to the action menu.
     *
     * @param newItems The action items to be added.
     *
     * @see #addItem(ActionMenuItem)
     */
    public void addItems(@Nullable List<ActionMenuItem> newItems) {
        this.items.addAll(CollectionUtils.emptyIfNull(newItems));
        if (dialog != null) {
            dialog.setItems(this.items);
        }
    }

    /**
     * Removes all fixed items and updates the current action menu.
     */
    public void retainFixedItems() {
        retainItemsOfType(ActionMenuItem.ItemType.FIXED);
    }

    /**
     * Removes all standard items and updates the current action menu.
     */
    public void retainStandardItems() {
        retainItemsOfType(ActionMenuItem.ItemType.STANDARD);
    }

    /**
     * Removes all items and clears the action menu if currently displayed.
     */
    public void clearItems() {
        setItems(Collections.<ActionMenuItem>emptyList());
    }

    /**
     * Removes items of the given type and keeps the others; the retain* names refer to the type
     * that survives, e.g. retainFixedItems drops FIXED items.
     */
    private void retainItemsOfType(@NonNull final ActionMenuItem.ItemType type) {
        // Keeps only the items that are not of the given type.
        setItems(Observable.from(items)
                .filter(new Func1<ActionMenuItem, Boolean>() {
                    @Override
                    public Boolean call(ActionMenuItem item) {
                        return item.getType() != type;
                    }
                })
                .toList()
                .toBlocking()
                .single());
    }

    @NonNull
    public List<ActionMenuItem> getItems() {
        return items;
    }

    /**
     * @return True if the action menu is currently displayed.
     */
    public boolean isShown() {
        return shown;
    }

    @Nullable
    @VisibleForTesting
    Context getActivity() {
        return activity;
    }

    protected void onNoItemsFound() {
    }

    /**
     * Offers the click to listeners in order; the first one returning true stops the rest.
     */
    protected boolean onItemClicked(@NonNull ActionMenuItem menuItem) {
        for (ActionMenuListener listener : listeners) {
            if (listener.onItemClick(this, menuItem)) {
                return true;
            }
        }
        return false;
    }

    protected boolean onItemLongClicked(@NonNull ActionMenuItem menuItem) {
        for (ActionMenuListener listener : listeners) {
            if (listener.onItemLongClick(this, menuItem)) {
                return true;
            }
        }
        return false;
    }

    protected void notifyShown() {
        for (ActionMenuListener listener : listeners) {
            listener.onShown(this);
        }
    }

    protected void notifyDismissed() {
        for (ActionMenuListener listener : listeners) {
            listener.onDismissed(this);
        }
    }

    /**
     * Forwards dialog events to the menu.
     */
    class FragmentCallbacks implements ActionMenuDialog.Listener {

        private FragmentCallbacks() {
        }

        @Override
        public void onItemClicked(@NonNull ActionMenuDialog dialog, @NonNull ActionMenuItem item) {
            ActionMenu.this.onItemClicked(item);
        }

        @Override
        public boolean onItemLongClicked(@NonNull ActionMenuDialog dialog, @NonNull ActionMenuItem item) {
            return ActionMenu.this.onItemLongClicked(item);
        }

        @Override
        public void onShown(@NonNull ActionMenuDialog dialog) {
            ActionMenu.this.notifyShown();
        }

        @Override
        public void onDismissed(@NonNull ActionMenuDialog dialog) {
            shown = false;
            ActionMenu.this.notifyDismissed();
        }
    }
}
