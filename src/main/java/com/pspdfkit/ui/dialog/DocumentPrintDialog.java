package com.pspdfkit.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.box.androidsdk.preview.R;
import com.pspdfkit.document.printing.PrintOptions;
import com.pspdfkit.document.processor.ProcessorConfiguration;
import com.pspdfkit.framework.DateUtils;
import com.pspdfkit.framework.ShareDialogView;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog fragment that asks the user for print settings before printing a document.
 */
public final class DocumentPrintDialog extends DialogFragment {

    /**
     * A listener for handling the confirmed result of this dialog fragment.
     */
    public interface PrintListener {
        /**
         * Called when the user has selected print options and pressed the dialog button.
         *
         * @param printOptions The user selected print options.
         */
        void onPrint(@NonNull PrintOptions printOptions);
    }

    /**
     * Tag that identifies this fragment inside the fragment manager.
     */
    @VisibleForTesting
    final static String FRAGMENT_TAG = "com.pspdfkit.ui.dialog.DocumentPrintDialog.FRAGMENT_TAG";

    /**
     * Bundle argument for passing the DialogConfiguration to the dialog fragment.
     */
    private static final String BUNDLE_DIALOG_CONFIGURATION = "BUNDLE_DIALOG_CONFIGURATION";

    /**
     * The document printing view that does all the setup work for this fragment.
     */
    @NonNull
    private ShareDialogView optionsView;

    /**
     * The configuration for this dialog fragment.
     */
    @NonNull
    private DialogConfiguration configuration;

    /**
     * Listener notification for the user selecting options and confirming the print.
     */
    @Nullable
    private PrintListener listener;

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

        // These are the two annotation choices offered for printing: flatten annotations into the
        // output, or delete them.
        final List<ShareDialogView.AnnotationOption> annotationPrintOptions = new ArrayList<>();
        annotationPrintOptions.add(new ShareDialogView.AnnotationOption(ProcessorConfiguration.ProcessorOptionsBuilder.FLATTEN, R.string.pspdf__print_with_annotations, 0));
        annotationPrintOptions.add(new ShareDialogView.AnnotationOption(ProcessorConfiguration.ProcessorOptionsBuilder.DELETE, R.string.pspdf__print_without_annotations, 0));

        optionsView = new ShareDialogView(getContext(), configuration, annotationPrintOptions);

        AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.pspdf__Dialog_Light)
                .setCancelable(true)
                .setPositiveButton(configuration.getPositiveButtonText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener may be null, for example after recreation until setListener
                        // is called again, so the click is ignored in that case.
                        if (listener != null) {
                            listener.onPrint(new PrintOptions(optionsView.getSharingOptions()));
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
        // If no configuration was saved, a builder with share labels and empty document data is
        // used. The print labels are then lost.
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
     * Show the printing dialog for a specific fragment manager and listener.
     *
     * @param context the context used to show the dialog.
     * @param manager the fragment manager into which this fragment is added.
     * @param listener the print listener to use for notifications from this dialog fragment.
     * @param documentPages total page count of the document.
     * @param currentPage  item number of the page currently being viewed.
     * @param initialDocumentName the initial name of the document.
     */
    public static void showPrintDialog(final @NonNull Context context,
                                       final @NonNull FragmentManager manager,
                                       final @IntRange(from = 0) int currentPage,
                                       final @IntRange(from = 0) int documentPages,
                                       final @NonNull String initialDocumentName,
                                       @NonNull PrintListener listener) {
        // Build the configuration.
        DialogConfiguration.DialogConfigurationBuilder configurationBuilder = new DialogConfiguration.DialogConfigurationBuilder(context)
                .setDialogTitle(DateUtils.getString(context, R.string.pspdf__print))
                .setPositiveButtonText(context.getString(R.string.pspdf__print))
                .setCurrentPage(currentPage)
                .setDocumentPages(documentPages)
                .setInitialDocumentName(initialDocumentName);

        // Instantiate the fragment.
        DocumentPrintDialog dialog = getOrCreateInstance(manager);

        // Set its state.
        dialog.listener = listener;
        // Runs before show(). If the fragment is already added, only the fields change; the dialog
        // that is already built keeps its old view and labels.
        dialog.configuration = configurationBuilder.build();
        if (!dialog.isAdded()) {
            dialog.show(manager, DocumentPrintDialog.FRAGMENT_TAG);
        }
    }

    /**
     * Sets a PrintListener that will get a callback when a user has made a selection in this dialog.
     *
     * @param listener The listener to notify.
     * @param manager the fragment manager into which this fragment is added.
     */
    public static void setListener(final @NonNull FragmentManager manager, @Nullable PrintListener listener) {
        DocumentPrintDialog dialog = (DocumentPrintDialog) manager.findFragmentByTag(DocumentPrintDialog.FRAGMENT_TAG);
        if (dialog != null) {
            dialog.listener = listener;
        }
    }

    /**
     * Dismisses the dialog if it's currently visible.
     *
     * @param manager the fragment manager into which this fragment is added.
     */
    public static void dismissPrintDialog(final @NonNull FragmentManager manager) {
        if (isShowing(manager)) {
            // Since isShowing proved the fragment exists, this finds the existing instance rather
            // than creating a new one.
            DocumentPrintDialog dialog = getOrCreateInstance(manager);
            dialog.dismiss();
        }
    }

    @NonNull
    private static DocumentPrintDialog getOrCreateInstance(@NonNull FragmentManager manager) {
        // The fixed tag allows at most one instance per fragment manager; a new, empty-argument
        // instance is made only when none is found.
        DocumentPrintDialog dialog = (DocumentPrintDialog) manager.findFragmentByTag(DocumentPrintDialog.FRAGMENT_TAG);
        if (dialog == null) {
            dialog = new DocumentPrintDialog();
            dialog.setArguments(new Bundle());
        }
        return dialog;
    }

    /**
     * @param manager the fragment manager into which this fragment is added.
     * @return {@code true} if the dialog is currently showing, otherwise {@code false}.
     */
    public static boolean isShowing(final @NonNull FragmentManager manager) {
        final DocumentPrintDialog dialog = (DocumentPrintDialog) manager.findFragmentByTag(DocumentPrintDialog.FRAGMENT_TAG);
        // Found but not added, for example while being removed, counts as not showing.
        return dialog != null && dialog.isAdded();
    }
}
