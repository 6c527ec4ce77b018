package com.pspdfkit.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.box.androidsdk.preview.R;
import com.pspdfkit.document.sharing.SharingOptions;
import com.pspdfkit.framework.ShareDialogView;

/**
 * A dialog fragment that asks the user for sharing settings before sharing a document.
 */
public class DocumentSharingDialog extends DialogFragment {

    /**
     * A listener for handling the confirmed result of this dialog fragment.
     */
    public interface SharingListener {
        /**
         * Called when the user has selected sharing options and pressed the dialog button.
         */
        void onShare(@NonNull SharingOptions sharingOptions);
    }

    /**
     * Tag that identifies this fragment inside the fragment manager.
     */
    private static final String FRAGMENT_TAG = "com.pspdfkit.ui.dialog.DocumentSharingDialog.FRAGMENT_TAG";

    /**
     * Bundle argument for passing the DialogConfiguration to the dialog fragment.
     */
    private static final String BUNDLE_DIALOG_CONFIGURATION = "BUNDLE_DIALOG_CONFIGURATION";

    /**
     * The document sharing view that does all the setup work for this fragment.
     */
    @NonNull
    private ShareDialogView optionsView;

    /**
     * The configuration for this dialog fragment.
     */
    @NonNull
    private DialogConfiguration configuration;

    /**
     * Listener notification for the user confirming the sharing options.
     */
    @Nullable
    private SharingListener listener;

    /**
     * Called on first show and again after recreation. In the recreated case the configuration
     * comes from the saved state, because the instance fields do not survive.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            restoreConfiguration(savedInstanceState);
        }

        // Unlike printing, no annotation option list is passed here, so the view's own choices
        // apply.
        optionsView = new ShareDialogView(getContext(), configuration);

        AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.pspdf__Dialog_Light)
                .setCancelable(true)
                .setPositiveButton(configuration.getPositiveButtonText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener may be null, for example after recreation until setListener
                        // is called again, so the click is ignored in that case.
                        if (listener != null) {
                            listener.onShare(optionsView.getSharingOptions());
                        }
                    }
                })
                .setView(optionsView)
                .create();

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The view only gets its AlertDialog once the dialog exists, which is not yet true inside
        // onCreateDialog.
        if (getDialog() instanceof AlertDialog) {
            optionsView.setDialog((AlertDialog) getDialog());
        }
    }

    /**
     * Restore and instantiate the dialog configuration from the passed bundle.
     */
    private void restoreConfiguration(final @NonNull Bundle bundle) {
        DialogConfiguration restoredConfiguration = bundle.getParcelable(BUNDLE_DIALOG_CONFIGURATION);
        // If no configuration was saved, a default share configuration with empty document data is
        // used instead.
        if (restoredConfiguration == null) {
            restoredConfiguration = new DialogConfiguration.DialogConfigurationBuilder(getContext()).build();
        }
        configuration = restoredConfiguration;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists the configuration so that onCreateDialog can restore it after recreation.
        outState.putParcelable(BUNDLE_DIALOG_CONFIGURATION, configuration);
    }

    /**
     * Show the sharing dialog for a specific fragment manager and listener.
     *
     * @param manager the fragment manager into which this fragment is added.
     * @param configuration The configuration to use for this dialog.
     * @param listener the sharing listener to listen for notifications from this dialog fragment.
     *
     */
    public static void showSharingDialog(final @NonNull FragmentManager manager, final @NonNull DialogConfiguration configuration, final @Nullable SharingListener listener) {
        // Instantiate the fragment.
        DocumentSharingDialog dialog = getOrCreateInstance(manager);

        // Set its state.
        dialog.listener = listener;
        // Runs before show(). If the fragment is already added, only the fields change; the dialog
        // that is already built keeps its old view and labels.
        dialog.configuration = configuration;
        if (!dialog.isAdded()) {
            dialog.show(manager, DocumentSharingDialog.FRAGMENT_TAG);
        }
    }

    /**
     * Sets a sharing listener that will get a callback when a user has confirmed the sharing options.
     *
     * @param manager the fragment manager into which this fragment is added.
     * @param listener The listener to notify.
     */
    public static void setListener(final @NonNull FragmentManager manager, @Nullable SharingListener listener) {
        DocumentSharingDialog dialog = (DocumentSharingDialog) manager.findFragmentByTag(DocumentSharingDialog.FRAGMENT_TAG);
        if (dialog != null) {
            dialog.listener = listener;
        }
    }

    /**
     * Dismisses the dialog if it's currently visible.
     *
     * @param manager the fragment manager into which this fragment is added.
     */
    public static void dismissSharingDialog(final @NonNull FragmentManager manager) {
        if (isShowing(manager)) {
            // Since isShowing proved the fragment exists, this finds the existing instance rather
            // than creating a new one.
            DocumentSharingDialog dialog = getOrCreateInstance(manager);
            dialog.dismiss();
        }
    }

    @NonNull
    private static DocumentSharingDialog getOrCreateInstance(@NonNull FragmentManager manager) {
        // The fixed tag allows at most one instance per fragment manager; a new, empty-argument
        // instance is made only when none is found.
        DocumentSharingDialog dialog = (DocumentSharingDialog) manager.findFragmentByTag(DocumentSharingDialog.FRAGMENT_TAG);
        if (dialog == null) {
            dialog = new DocumentSharingDialog();
            dialog.setArguments(new Bundle());
        }
        return dialog;
    }

    /**
     * @param manager the fragment manager into which this fragment is added.
     * @return {@code true} if the dialog is currently showing, otherwise {@code false}.
     */
    public static boolean isShowing(final @NonNull FragmentManager manager) {
        final DocumentSharingDialog dialog = (DocumentSharingDialog) manager.findFragmentByTag(DocumentSharingDialog.FRAGMENT_TAG);
        // Found but not added, for example while being removed, counts as not showing.
        return dialog != null && dialog.isAdded();
    }
}
