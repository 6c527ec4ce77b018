package com.pspdfkit.ui.dialog;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.box.androidsdk.preview.R;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.sharing.ShareTarget;
import com.pspdfkit.framework.AnnotationUtils;
import com.pspdfkit.framework.DateUtils;

/**
 * Configuration of the various options for a dialog. Arguments to prefill all dialog fields.
 *
 * Consult the {@link DialogConfigurationBuilder} for documentation on the different fields.
 */
public abstract class DialogConfiguration implements Parcelable {

    /**
     * Factory method to initialize this configuration.
     */
    private static DialogConfiguration create (@NonNull String dialogTitle, @NonNull String positiveButtonText,
                                    @IntRange(from = 0) int currentPage, @IntRange(from = 0) int documentPages,
                                    @NonNull String initialDocumentName) {
        // The only place an instance is created, so every builder result is the immutable
        // parcelable implementation.
        return new DefaultDialogConfiguration(dialogTitle, positiveButtonText, currentPage, documentPages, initialDocumentName);
    }

    @NonNull
    public abstract String getDialogTitle();

    @NonNull
    public abstract String getPositiveButtonText();

    @IntRange(from = 0)
    public abstract int getCurrentPage();

    @IntRange(from = 0)
    public abstract int getDocumentPages();

    @NonNull
    public abstract String getInitialDocumentName();

    /**
     * Constructs a configuration object to be later used in a dialog.
     */
    public static class DialogConfigurationBuilder {

        /**
         * Title shown in the dialog.
         */
        @NonNull
        private String dialogTitle;

        /**
         * String to use for the positive action button.
         */
        @NonNull
        private String positiveButtonText;

        /**
         * Item number of the page currently being viewed.
         */
        @IntRange(from = 0)
        private int currentPage;

        /**
         * Total page count of the document.
         */
        @IntRange(from = 0)
        private int documentPages;

        /**
         * The initial name of the document to share.
         */
        @NonNull
        private String initialDocumentName;

        /**
         * Creates a builder with the default share labels and empty document information.
         *
         * @param context the context necessary to retrieve string resources.
         */
        public DialogConfigurationBuilder(@NonNull final Context context) {
            // The defaults are share labels, page 0 of 0 pages and an empty name. They are also
            // what a dialog falls back to when no configuration was saved.
            this.dialogTitle = context.getString(R.string.pspdf__share);
            this.positiveButtonText = context.getString(R.string.pspdf__share);
            this.currentPage = 0;
            this.documentPages = 0;
            this.initialDocumentName = "";
        }

        /**
         * Creates a builder with the default share labels and the information of the given document.
         *
         * @param context the application {@link android.content.Context}.
         * @param document the document being shared or processed.
         * @param currentPage  item number of the page currently being viewed.
         */
        public DialogConfigurationBuilder(@NonNull final Context context, @NonNull final PdfDocument document,
                                          final @IntRange(from = 0) int currentPage) {
            this.dialogTitle = context.getString(R.string.pspdf__share);
            this.positiveButtonText = context.getString(R.string.pspdf__share);
            this.currentPage = currentPage;
            // The page count is read once, so later changes to the document are not reflected in
            // this builder.
            this.documentPages = document.getPageCount();
            initialDocumentName = AnnotationUtils.getDocumentTitle(context, document);
        }

        /**
         * Creates a builder with labels matching the share target and the information of the given document.
         *
         * @param context the application {@link android.content.Context}.
         * @param shareTarget the target that decides the dialog labels.
         * @param document the document being shared or processed.
         * @param currentPage  item number of the page currently being viewed.
         */
        public DialogConfigurationBuilder(@NonNull final Context context, @NonNull final ShareTarget shareTarget,
                                          @NonNull final PdfDocument document,
                                          final @IntRange(from = 0) int currentPage) {
            // Title and button both say open for ShareTarget.VIEW and share for every other
            // target.
            this.dialogTitle = getActionTitle(context, shareTarget);
            this.positiveButtonText = getActionLabel(context, shareTarget);
            this.currentPage = currentPage;
            this.documentPages = document.getPageCount();
            this.initialDocumentName = AnnotationUtils.getDocumentTitle(context, document);
        }

        /**
         * Changes the dialog title.
         *
         * @param dialogTitle the dialog title to set.
         * @return this builder for chaining.
         */
        public DialogConfigurationBuilder setDialogTitle(@NonNull final String dialogTitle) {
            // Setters do not check for null. A null string only fails at build(), where the
            // constructor of the implementation throws.
            this.dialogTitle = dialogTitle;
            return this;
        }

        /**
         * Changes the label for the positive action button in this dialog.
         *
         * @param positiveButtonText the positiveButtonText to set.
         * @return this builder for chaining.
         */
        public DialogConfigurationBuilder setPositiveButtonText(@NonNull final String positiveButtonText) {
            this.positiveButtonText = positiveButtonText;
            return this;
        }

        /**
         * Page index currently being viewed in the document.
         *
         * @param currentPage index to use when displaying the dialog.
         * @return this builder for chaining.
         */
        public DialogConfigurationBuilder setCurrentPage(final @IntRange(from = 0) int currentPage) {
            // No range check is done here; a negative value or a page past documentPages is stored
            // as given.
            this.currentPage = currentPage;
            return this;
        }

        /**
         * Total number of pages in the document being shared.
         *
         * @param documentPages count to use when displaying the dialog.
         * @return this builder for chaining.
         */
        public DialogConfigurationBuilder setDocumentPages(final @IntRange(from = 0) int documentPages) {
            this.documentPages = documentPages;
            return this;
        }

        /**
         * The initial name of the document to share.
         *
         * @param initialDocumentName the initial document name.
         * @return this builder for chaining.
         */
        public DialogConfigurationBuilder setInitialDocumentName(@NonNull final String initialDocumentName) {
            this.initialDocumentName = initialDocumentName;
            return this;
        }

        /**
         * Returns a final instance of the dialog configuration.
         *
         * @return instance of the dialog configuration.
         */
        @NonNull
        public DialogConfiguration build() {
            // Throws NullPointerException if a setter stored null in any string field.
            return DialogConfiguration.create(dialogTitle, positiveButtonText, currentPage, documentPages, initialDocumentName);
        }

        private static String getActionTitle(@NonNull final Context context, @NonNull final ShareTarget shareTarget) {
            return DateUtils.getString(context, shareTarget == ShareTarget.VIEW ? R.string.pspdf__open : R.string.pspdf__share);
        }

        private static String getActionLabel(@NonNull final Context context, @NonNull final ShareTarget shareTarget) {
            return shareTarget == ShareTarget.VIEW ? context.getString(R.string.pspdf__open) : context.getString(R.string.pspdf__share);
        }
    }
}
