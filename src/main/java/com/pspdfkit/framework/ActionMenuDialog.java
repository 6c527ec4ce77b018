package com.pspdfkit.framework;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.pspdfkit.ui.actionmenu.ActionMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialog that shows an action menu's title and items at the bottom of the screen. It is kept
 * across configuration changes; the menu sets a new listener after it attaches again.
 */
public final class ActionMenuDialog extends DialogFragment {

    /** Receives the events of the dialog. */
    public interface Listener {
        void onItemClicked(@NonNull ActionMenuDialog dialog, @NonNull ActionMenuItem item);

        boolean onItemLongClicked(@NonNull ActionMenuDialog dialog, @NonNull ActionMenuItem item);

        void onShown(@NonNull ActionMenuDialog dialog);

        void onDismissed(@NonNull ActionMenuDialog dialog);
    }

    private static final String FRAGMENT_TAG = "com.pspdfkit.framework.ActionMenuDialog.FRAGMENT_TAG";

    /**
     * Public and kept with the retained instance; it still points to the old menu until the menu
     * sets it again.
     */
    @Nullable public Listener listener;
    @Nullable private String title;
    @NonNull private List<ActionMenuItem> items = new ArrayList<>();
    @Nullable private ActionMenuLayout layout;

    /** Creates the dialog and shows it. */
    @NonNull
    public static ActionMenuDialog create(@NonNull FragmentManager fragmentManager) {
        ActionMenuDialog dialog = new ActionMenuDialog();
        // Shown under a single tag, so find and get see at most one dialog per fragment manager.
        dialog.show(fragmentManager, FRAGMENT_TAG);
        return dialog;
    }

    /** The dialog shown in the fragment manager, or null. */
    @Nullable
    public static ActionMenuDialog find(@NonNull FragmentManager fragmentManager) {
        return (ActionMenuDialog) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
    }

    /** The dialog shown in the fragment manager, or a new one that is not shown yet. */
    @NonNull
    public static ActionMenuDialog get(@NonNull FragmentManager fragmentManager) {
        ActionMenuDialog dialog = find(fragmentManager);
        // A new dialog is not shown; the caller still has to show it.
        return dialog != null ? dialog : new ActionMenuDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained so the title, items and listener outlive a configuration change.
        setRetainInstance(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Built from the stored title and items, so values set before the dialog is shown appear
        // in it.
        layout = new ActionMenuLayout(this);
        layout.setTitle(title);
        layout.setItems(items);
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (listener != null) {
            // Also runs on each start after a configuration change, so onShown can come more than
            // once for one dialog.
            listener.onShown(this);
        }
    }

    @Override
    public void onDestroyView() {
        // A retained dialog would otherwise be dismissed when its view goes with the activity.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        // Until the next view is built, the setters only store their values.
        layout = null;
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismissed(this);
        }
    }

    public void setTitle(@Nullable String title) {
        this.title = title;
        if (layout != null) {
            layout.setTitle(title);
        }
    }

    public void setItems(@NonNull List<ActionMenuItem> items) {
        // Copied, so later changes to the caller's list do not show until setItems is called
        // again.
        this.items = new ArrayList<>(items);
        if (layout != null) {
            layout.setItems(this.items);
        }
    }
}
