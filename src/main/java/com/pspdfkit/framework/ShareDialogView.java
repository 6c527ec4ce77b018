package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.VisibleForTesting;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.box.androidsdk.preview.R;
import com.pspdfkit.datastructures.Range;
import com.pspdfkit.document.processor.ProcessorConfiguration.ProcessorOptionsBuilder;
import com.pspdfkit.document.sharing.SharingOptions;
import com.pspdfkit.ui.dialog.DialogConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A view used to display the share dialog for a document.
 */
@SuppressLint("ViewConstructor")
public final class ShareDialogView extends FrameLayout {

    /**
     * Entry of the annotation dropdown. The spinner's ArrayAdapter displays toString(), so context
     * must be set before the entry is shown. getAnnotationSpinnerItems sets it on every item it
     * returns.
     */
    public static final class AnnotationOption {

        final @NonNull ProcessorOptionsBuilder processingMode;
        final @StringRes int titleRes;
        final @StringRes int descriptionRes;
        @Nullable Context context;

        public AnnotationOption(@NonNull ProcessorOptionsBuilder processingMode, @StringRes int titleRes, @StringRes int descriptionRes) {
            this.processingMode = processingMode;
            this.titleRes = titleRes;
            this.descriptionRes = descriptionRes;
        }

        @Override
        public String toString() {
            // Without a context the title resource cannot be resolved, so the entry shows as an
            // empty string.
            if (context != null) {
                return context.getString(titleRes);
            }
            return "";
        }
    }

    /**
     * Selection modes of the page dropdown. Only the PAGE_RANGE entry has ranges that change after
     * construction.
     */
    static @interface PageSelectionMode {
        int CURRENT_PAGE = 1;
        int PAGE_RANGE = 2;
        int ALL_PAGES = 3;
    }

    /**
     * Entry in the page range dropdown. Contains information about the type of the selection
     * mode, as well as the number of the current and last page.
     */
    final class PageRangeOption {
        /** What kind of page selection mode. */
        final @PageSelectionMode int selectionMode;
        /** The current page to use for current page selection. */
        final int pageIndex;
        /** The page count of the document. */
        final int pageCount;
        /** The selected page ranges. */
        List<Range> ranges;

        /**
         * The given range is added to the list even when it is null. This means hasRanges() is
         * true right after construction.
         */
        PageRangeOption(@PageSelectionMode int selectionMode, int pageIndex, int pageCount, @Nullable Range range) {
            this.selectionMode = selectionMode;
            this.pageCount = pageCount;
            this.pageIndex = pageIndex;
            this.ranges = new ArrayList<>();
            this.ranges.add(range);
        }

        /**
         * Becomes false only after text from the page range field parses to an empty list.
         */
        public boolean hasRanges() {
            return !ranges.isEmpty();
        }

        @Override
        public String toString() {
            final Context context = getContext();
            switch (selectionMode) {
                case PageSelectionMode.CURRENT_PAGE:
                    // pageIndex is zero-based and the label shows it one-based, so index 0 reads
                    // as page 1.
                    return context.getString(R.string.pspdf__current_page, pageIndex + 1);
                case PageSelectionMode.PAGE_RANGE:
                    return context.getString(R.string.pspdf__page_range);
                case PageSelectionMode.ALL_PAGES:
                    return getAllPagesLabel(context, pageCount);
                default:
                    return super.toString();
            }
        }
    }

    /** The configuration used to setup this view. */
    private final @NonNull DialogConfiguration dialogConfig;
    /** Our dialog instance if displayed inside a dialog. */
    @Nullable AlertDialog dialog;

    /** Input where users can enter the document name. */
    @NonNull EditText documentNameField;
    /** Dropdown that lets users choose what pages of the document are saved. */
    private @NonNull Spinner pageSpinner;
    /** Adapter for the page selection dropdown. */
    private @NonNull ArrayAdapter<PageRangeOption> pageAdapter;
    /** Input where users can enter custom page ranges. */
    @NonNull EditText pageRangeField;
    /**
     * The {@code PageSelectionMode#PAGE_RANGE} entry, stored in a field since its ranges are
     * updated from the page range field.
     */
    @NonNull PageRangeOption allPagesOption;
    /** The current page of the document. */
    private final int firstPage;
    /** How many pages the document has. */
    final int pageCount;
    /** Entries of the annotation dropdown. */
    private final @Nullable List<AnnotationOption> annotationOptions;
    /** Dropdown that lets users choose how annotations are processed. */
    private @NonNull Spinner annotationSpinner;
    /** Adapter for the annotation dropdown. */
    @NonNull ArrayAdapter<AnnotationOption> annotationAdapter;
    /** The main view of this {@link ShareDialogView}. */
    private @NonNull View contentView;

    /** The primary color from the app's theme. */
    private @ColorInt int primaryColor;
    /** The accent color from the app's theme, or the default color. */
    @ColorInt int accentColor;
    /** The color used to mark invalid input. */
    @ColorInt int errorColor;

    public ShareDialogView(@NonNull final Context context, @NonNull final DialogConfiguration dialogConfig) {
        this(context, dialogConfig, null);
    }

    /**
     * A null or empty annotationOptions falls back to the built-in keep, flatten and delete
     * entries.
     */
    public ShareDialogView(@NonNull final Context context, @NonNull final DialogConfiguration dialogConfig, @Nullable final List<AnnotationOption> annotationOptions) {
        super(context);

        this.dialogConfig = dialogConfig;
        firstPage = dialogConfig.getCurrentPage();
        pageCount = dialogConfig.getDocumentPages();
        this.annotationOptions = annotationOptions;

        // Inflate view.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.pspdf__share_dialog, this, true);
        // Colors are read before any listener is attached, because all listeners tint with
        // accentColor or errorColor.
        primaryColor = ViewUtils.getThemeColor(getContext(), R.attr.colorPrimary, R.color.pspdf__color);
        accentColor = ViewUtils.getThemeColor(getContext(), R.attr.colorAccent, R.color.pspdf__color_dark);
        errorColor = ContextCompat.getColor(getContext(), R.color.pspdf__color_error);

        final TextView title = (TextView) contentView.findViewById(R.id.pspdf__share_dialog_title);
        title.setText(this.dialogConfig.getDialogTitle());
        title.setBackgroundColor(primaryColor);

        // Configure document name views.
        documentNameField = (EditText) contentView.findViewById(R.id.pspdf__share_dialog_document_name);
        documentNameField.setText(this.dialogConfig.getInitialDocumentName());
        documentNameField.addTextChangedListener(new SimpleTextWatcher() {
            @Override public final void onTextChanged(CharSequence s, int start, int before, int count) {
                // Set the right color for the input field.
                ViewUtils.tintEditText(documentNameField, isDocumentNameValid() ? accentColor : errorColor);

                // Set the validity state of the button if it exists.
                if (dialog != null) {
                    // All three listeners use the same enable rule. The name must be valid, and if
                    // the PAGE_RANGE entry is selected, at least one range must have parsed.
                    // dialog stays null until setDialog, so before that the button is left alone.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                            .setEnabled((!isAllPagesSelected() || allPagesOption.hasRanges()) && isDocumentNameValid());
                }
            }
        });
        documentNameField.clearFocus();

        // Configure the page selection views.
        pageSpinner = (Spinner) contentView.findViewById(R.id.pspdf__share_dialog_pages_spinner);
        final int pageNumber = firstPage;
        // The PAGE_RANGE entry starts out covering the whole document. It is kept in a field
        // because the page range field replaces its ranges.
        allPagesOption = new PageRangeOption(PageSelectionMode.PAGE_RANGE, 0, pageCount, new Range(0, pageCount));
        // Array order fixes the spinner positions: 0 is the current page, 1 is the page range, 2
        // is all pages. getSharingOptions reads ranges from whichever position is selected.
        pageAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_dropdown_item,
                new PageRangeOption[]{
                        new PageRangeOption(PageSelectionMode.CURRENT_PAGE, pageNumber, pageCount, new Range(firstPage, 1)),
                        // Add both types of page range selections.
                        allPagesOption,
                        new PageRangeOption(PageSelectionMode.ALL_PAGES, pageNumber, pageCount, new Range(0, pageCount))
                });
        pageSpinner.setAdapter(pageAdapter);
        pageRangeField = (EditText) contentView.findViewById(R.id.pspdf__share_dialog_pages_range);
        ViewUtils.tintEditText(pageRangeField, accentColor);
        // We start with the full page range.
        pageRangeField.setText(String.format(Locale.getDefault(), "%d-%d", 1, pageCount));

        // The watcher is attached after the initial "1-N" text is set, so that text is never
        // parsed. The entry keeps its constructed range until the user edits the field. For
        // example, with 12 pages the field shows "1-12".
        pageRangeField.addTextChangedListener(new SimpleTextWatcher() {
            @Override public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Update range.
                allPagesOption.ranges = SharingOptions.parsePageRanges(s.toString(), pageCount);

                // Update color of the text field (accent/error).
                ViewUtils.tintEditText(pageRangeField, allPagesOption.hasRanges() ? accentColor : errorColor);

                if (dialog != null) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                            .setEnabled((!isAllPagesSelected() || allPagesOption.hasRanges()) && isDocumentNameValid());
                }
            }
        });

        pageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Set the validity state of the button if it exists.
                if (dialog != null) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                            .setEnabled((!isAllPagesSelected() || allPagesOption.hasRanges()) && isDocumentNameValid());
                }
                // The field is enabled only for the PAGE_RANGE entry. Otherwise it is disabled and
                // faded to alpha 0, but it still takes up layout space.
                if (isAllPagesSelected()) {
                    pageRangeField.setVisibility(VISIBLE);
                    pageRangeField.setEnabled(true);
                    pageRangeField.animate().alpha(1.0f);
                } else {
                    pageRangeField.setEnabled(false);
                    pageRangeField.animate().alpha(0.0f);
                }
            }

            @Override public final void onNothingSelected(AdapterView<?> adapterView) {
                // Nothing to do here.
            }
        });

        // Runs last because it looks up views in the already inflated contentView.
        setupAnnotationSpinner();
    }

    private void setupAnnotationSpinner() {
        annotationSpinner = (Spinner) contentView.findViewById(R.id.pspdf__share_dialog_annotations_spinner);
        annotationAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_dropdown_item,
                getAnnotationSpinnerItems());
        annotationSpinner.setAdapter(annotationAdapter);

        // Check if all items have a description
        final TextView descriptionView = (TextView) contentView.findViewById(R.id.pspdf__share_dialog_annotations_description);
        boolean allHaveDescriptions = true;
        for (int i = 0; i < annotationAdapter.getCount(); i++) {
            // A description id of zero or less counts as none. If any single entry lacks a
            // description, the description view is hidden for all entries.
            if (annotationAdapter.getItem(i).descriptionRes <= 0) {
                allHaveDescriptions = false;
                break;
            }
        }
        if (allHaveDescriptions) {
            // Updates the description when a new annotation option is chosen
            annotationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (annotationAdapter.getItem(position).descriptionRes > 0) {
                        descriptionView.setText(annotationAdapter.getItem(position).descriptionRes);
                    }
                }

                @Override public void onNothingSelected(AdapterView<?> parent) {
                    // We ignore this.
                }
            });
        } else {
            // Hide the description
            descriptionView.setVisibility(View.GONE);
        }
    }

    private @NonNull List<AnnotationOption> getAnnotationSpinnerItems() {
        final List<AnnotationOption> items = new ArrayList<>();
        // The caller's list is copied into a new list, but the option objects are shared and get
        // this view's context assigned.
        if (annotationOptions == null || annotationOptions.isEmpty()) {
            items.add(new AnnotationOption(ProcessorOptionsBuilder.KEEP,
                    R.string.pspdf__annotation_editing_embed, R.string.pspdf__annotation_editing_embed_description));
            items.add(new AnnotationOption(ProcessorOptionsBuilder.FLATTEN,
                    R.string.pspdf__annotation_editing_flatten, R.string.pspdf__annotation_editing_flatten_description));
            items.add(new AnnotationOption(ProcessorOptionsBuilder.DELETE,
                    R.string.pspdf__annotation_editing_ignore, R.string.pspdf__annotation_editing_ignore_description));
        } else {
            for (AnnotationOption option : annotationOptions) {
                items.add(option);
            }
        }
        // Items need a context to resolve their titles.
        for (AnnotationOption option : items) {
            // Overwrites any earlier context, so a shared option resolves its title with the most
            // recent view's context.
            option.context = getContext();
        }
        return items;
    }

    /** Called to let this {@link ShareDialogView} know about the container of this dialog. */
    public void setDialog(@NonNull AlertDialog dialog) {
        // AlertDialog.getButton returns null until the dialog has been shown, so this must be
        // called after show().
        this.dialog = dialog;
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(accentColor);
    }

    boolean isDocumentNameValid() {
        if (TextUtils.isEmpty(documentNameField.getText())) {
            return false;
        }
        final String doc = documentNameField.getText().toString();
        // A name is valid only if sanitizeFileName leaves it unchanged. Any character the
        // sanitizer would alter makes the name invalid.
        return !TextUtils.isEmpty(doc) && AssetResolver.sanitizeFileName(doc).equals(doc);
    }

    /**
     * Builds a {@link SharingOptions} object based on the users selection.
     */
    public @NonNull SharingOptions getSharingOptions() {
        // Uses the ranges of the selected page entry. For the PAGE_RANGE entry these are whatever
        // the text field last parsed to.
        return new SharingOptions(getAnnotationProcessingMode(),
                pageAdapter.getItem(pageSpinner.getSelectedItemPosition()).ranges,
                documentNameField.getText().toString());
    }

    /** Returns the currently selected annotation processing mode. */
    private @NonNull ProcessorOptionsBuilder getAnnotationProcessingMode() {
        return annotationAdapter.getItem(
                annotationSpinner.getSelectedItemPosition()).processingMode;
    }

    boolean isAllPagesSelected() {
        // True only when the PAGE_RANGE entry is selected, meaning the entry whose ranges come
        // from the text field.
        return pageAdapter.getItem(pageSpinner.getSelectedItemPosition()).selectionMode == PageSelectionMode.PAGE_RANGE;
    }

    @VisibleForTesting
    @NonNull
    public static String getAllPagesLabel(@NonNull final Context context, @IntRange(from = 0L) int pageCount) {
        final String allPages = context.getString(R.string.pspdf__all);
        // pageCount both selects the plural form and fills in the number, for example 1 gives the
        // singular form.
        final String numberText = context.getResources().getQuantityString(R.plurals.pspdf__pages_number, pageCount, pageCount);
        return String.format("%s (%s)", allPages, numberText);
    }

}
