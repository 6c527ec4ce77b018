package com.pspdfkit.framework;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.pspdfkit.configuration.activity.PSPDFActivityConfiguration;
import com.pspdfkit.document.sharing.ShareActivity;
import com.pspdfkit.document.sharing.ShareTarget;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.actionmenu.ActionMenu;
import com.pspdfkit.ui.actionmenu.ActionMenuItem;
import com.pspdfkit.ui.actionmenu.ActionMenuListener;
import com.pspdfkit.ui.actionmenu.PrintableShareMenu;
import com.pspdfkit.ui.actionmenu.ShareMenu;

/**
 * Fragment that shows the share menu and handles sharing and printing of the current document.
 */
public final class SharingMenuFragment extends Fragment implements ActionMenuListener, PrintableShareMenu.PrintableShareMenuListener {

    /** Tag of this fragment. */
    private static final String FRAGMENT_TAG = "com.pspdfkit.ui.SharingMenuFragment.FRAGMENT_TAG";

    /** Fragment whose document is shared or printed. */
    @Nullable public PdfFragment pdfFragment;

    /** Currently shown share menu. */
    @Nullable @VisibleForTesting public ActionMenu actionMenu;

    /** Listener that receives the callbacks of the share menu. */
    @Nullable public ActionMenuListener listener;

    public boolean sharingEnabled;

    private boolean printingEnabled;

    @Nullable private PrintRequest printHandler;

    @Nullable @VisibleForTesting ShareRequest emailShareHandler;

    @Nullable private String documentUid;

    /** Returns the existing or a new sharing menu fragment and adds it to the fragment manager if it isn't added yet. */
    @NonNull
    public static SharingMenuFragment show(@NonNull FragmentManager fragmentManager,
                                           @NonNull PSPDFActivityConfiguration configuration,
                                           @NonNull PdfFragment pdfFragment) {
        // Reuses the fragment already registered under the tag, so repeated calls never add a
        // second instance; its fields are overwritten with the new arguments.
        SharingMenuFragment fragment = (SharingMenuFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new SharingMenuFragment();
        }
        fragment.pdfFragment = pdfFragment;
        fragment.applyConfiguration(configuration);
        // A fragment found by tag is already added, so the transaction only runs for a newly
        // created one.
        if (!fragment.isAdded()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(fragment, FRAGMENT_TAG);
            transaction.commit();
            // Runs the add right away so the fragment is attached and getActivity() is non-null by
            // the time the caller uses the returned instance.
            fragmentManager.executePendingTransactions();
        }
        return fragment;
    }

    /** Update the sharing menu fragment if it's currently added to the fragment manager. */
    @Nullable
    public static SharingMenuFragment update(@NonNull FragmentManager fragmentManager,
                                            @NonNull PSPDFActivityConfiguration configuration,
                                            @NonNull PdfFragment pdfFragment,
                                            @Nullable ActionMenuListener actionMenuListener) {
        // Unlike show(), this never creates or adds a fragment; it returns null when none is
        // registered under the tag.
        SharingMenuFragment fragment = (SharingMenuFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment != null) {
            fragment.pdfFragment = pdfFragment;
            // Replaces any previous listener, including with null, which makes the menu callbacks
            // fall back to their defaults.
            fragment.listener = actionMenuListener;
            fragment.applyConfiguration(configuration);
        }
        return fragment;
    }

    public SharingMenuFragment() {
        // Retain state if this is a root fragment.
        if (getParentFragment() == null) {
            // A retained fragment keeps its menu and share or print handlers across configuration
            // changes; onPause and onResume detach and reattach them to the new activity.
            setRetainInstance(true);
        }
    }

    /** Apply new configuration. */
    private void applyConfiguration(@NonNull PSPDFActivityConfiguration configuration) {
        sharingEnabled = configuration.isShareEnabled();
        // Printing is turned off below API 19 regardless of the configuration.
        printingEnabled = configuration.isPrintingEnabled() && Build.VERSION.SDK_INT >= 19; // We need Android KitKat for printing.
        documentUid = configuration.getActivityTitle();
    }

    /** Shows the share menu for the given share target. */
    @Override
    public final void onBeforeShow(@NonNull ShareTarget shareTarget) {
        // The fragment may not be attached to an activity.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Each call builds a new menu and drops the reference to the previous one, so only the
        // latest menu is detached and reattached on pause and resume.
        ShareMenu shareMenu = new ShareMenu(getActivity(), this);
        shareMenu.setShareTarget(shareTarget);
        actionMenu = shareMenu;

        shareMenu.show();
    }

    /** User selected to share this document. */
    @Override
    public final void onShareTargetSelected(@NonNull ShareActivity shareActivity) {
        // The fragment may not be attached to an activity.
        FragmentActivity activity = getActivity();
        // Sharing needs a loaded document; without an activity, a PdfFragment or a document the
        // call does nothing.
        if (activity == null || pdfFragment == null || pdfFragment.getDocument() == null) {
            return;
        }

        if (sharingEnabled) {
            // The handler is kept in a field so onPause and onResume can detach and reattach it
            // while the share is in progress.
            emailShareHandler = new ShareRequest(activity, pdfFragment.getDocument(), shareActivity, pdfFragment.getPage(), documentUid);
            emailShareHandler.share();
        }
    }

    /** User selected to print this document. */
    @Override
    public final void onPrintRequested() {
        // The fragment may not be attached to an activity.
        FragmentActivity activity = getActivity();
        if (activity == null || pdfFragment == null || pdfFragment.getDocument() == null) {
            return;
        }

        if (canPrint()) {
            // Kept in a field so the print request can be reattached to a recreated activity in
            // onResume.
            printHandler = new PrintRequest(activity, pdfFragment.getDocument(), pdfFragment.getPage(), documentUid);
            printHandler.perform();
        }
    }

    public final boolean canPrint() {
        // Repeats the API 19 check because printingEnabled is only set through applyConfiguration.
        return printingEnabled && Build.VERSION.SDK_INT >= 19;
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (actionMenu != null) {
            actionMenu.detach();
        }
        if (emailShareHandler != null) {
            emailShareHandler.detach();
        }
        if (printHandler != null) {
            printHandler.detach();
        }
        // The listener usually belongs to the activity, so it is cleared here and has to be
        // supplied again through update().
        listener = null;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The fragment may not be attached to an activity.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (actionMenu != null) {
            // Reattaches to the current activity, which may differ from the one the menu was
            // created with after a recreation.
            actionMenu.attach(getActivity());
        }
        if (emailShareHandler != null) {
            emailShareHandler.attach(activity);
        }
        if (printHandler != null) {
            printHandler.attach(activity);
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Drops the PdfFragment reference so the retained fragment doesn't keep a destroyed view
        // alive.
        pdfFragment = null;
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // MARK: ActionMenuListener
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public final boolean onBeforeShow(@NonNull ActionMenu actionMenu) {
        // With no listener the menu is allowed to show.
        return listener == null || listener.onBeforeShow(actionMenu);
    }

    @Override
    public final void onShown(@NonNull ActionMenu actionMenu) {
        if (listener != null) {
            listener.onShown(actionMenu);
        }
    }

    @Override
    public final void onDismissed(@NonNull ActionMenu actionMenu) {
        if (listener != null) {
            listener.onDismissed(actionMenu);
        }
    }

    @Override
    public final boolean onItemClick(@NonNull ActionMenu actionMenu, @NonNull ActionMenuItem menuItem) {
        // With no listener the click counts as not handled.
        return listener != null && listener.onItemClick(actionMenu, menuItem);
    }

    @Override
    public final boolean onItemLongClick(@NonNull ActionMenu actionMenu, @NonNull ActionMenuItem menuItem) {
        return listener != null && listener.onItemLongClick(actionMenu, menuItem);
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
}
