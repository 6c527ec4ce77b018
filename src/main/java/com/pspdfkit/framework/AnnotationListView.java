/*
 * Shows the annotations of the current document as a tappable list, with a footer that gives their
 * count. Each call to setDocument, setListedAnnotationTypes or refresh starts a new query filtered
 * by the listed types. Each successful result replaces the adapter and rewrites the footer on the
 * main thread. A tap notifies the panel callback and the selection listener with the tapped
 * annotation. A long press copies the row's text to the clipboard, but only when the document
 * allows extraction.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.box.androidsdk.preview.R;
import com.pspdfkit.annotations.AbstractAnnotation;
import com.pspdfkit.annotations.AnnotationManager;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.theming.OutlineViewTheme;
import com.pspdfkit.document.DocumentPermission;
import com.pspdfkit.document.PdfDocument;

import java.util.EnumSet;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

@SuppressLint("ViewConstructor")
public final class AnnotationListView extends TabPanelView<AbstractAnnotation> implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /** Listens for selection events. */
    @NonNull private final TabPanelView.ValueListener<AbstractAnnotation> listener;
    /**
     * Read only when an adapter is built, so a theme set after loading shows up on the next load.
     */
    @Nullable OutlineViewTheme themeConfiguration;
    private ListView listView;
    private TextView footerText;
    @Nullable private PdfDocument document;
    @Nullable private AnnotationAdapter annotationAdapter;
    /**
     * Starts as the manager's editable types; setListedAnnotationTypes replaces the set and
     * reloads at once.
     */
    private EnumSet<AnnotationType> listedTypes = AnnotationManager.EDITABLE_TYPES;

    /**
     * Constructor.
     * @param context The context in which to create this view.
     * @param listener The selection listener.
     */
    public AnnotationListView(final Context context, @NonNull final TabPanelView.ValueListener<AbstractAnnotation> listener) {
        super(context);
        this.listener = listener;
        listView = new ListView(getContext());
        listView.setId(R.id.pspdf__annotation_list_view);
        // Height 0 with weight 1 lets the list take whatever space the parent linear layout has
        // left.
        addView(listView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        // Create list footer.
        final View contentView = inflate(getContext(), R.layout.pspdf__outline_pager_list_footer, null);
        // The footer text view is kept so that each setAdapter call can rewrite the count without
        // inflating the footer again.
        footerText = (TextView)contentView.findViewById(R.id.pspdf__pager_list_view_footer);
        ViewUtils.addFooterView(listView, contentView);
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.pspdf__annotations);
    }

    @Override
    public void setDocument(@Nullable final PdfDocument document) {
        // A null document is stored, but loadAnnotations then returns early, so the list already
        // on screen stays.
        this.document = document;
        loadAnnotations();
    }

    private void setAdapter(@NonNull final List<AbstractAnnotation> annotationList) {
        // Each load builds a fresh adapter, and the click handlers resolve positions through
        // whichever adapter is current.
        annotationAdapter = new AnnotationAdapter(getContext(), annotationList);
        if (themeConfiguration != null) {
            final int textColor = themeConfiguration.getDefaultTextColor();
            annotationAdapter.textColor = textColor;
            // The secondary color is derived from the theme's primary text color so that both rows
            // of text match the theme.
            annotationAdapter.secondaryTextColor = ColorUtils.deriveSecondaryColor(textColor);
        }
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setAdapter(annotationAdapter);

        // Set footer.
        final String footerString;
        // getQuantityString picks the plural form for the count and formats the count into it, so
        // 3 annotations give the count form with 3 as its argument. An empty list uses a separate
        // no-annotations string instead.
        if (annotationList.size() > 0) {
            footerString = getContext().getResources().getQuantityString(R.plurals.pspdf__annotations_number,
                                                                         annotationList.size(), annotationList.size());
        } else {
            footerString = getContext().getString(R.string.pspdf__no_annotations);
        }
        footerText.setText(footerString);

        if (themeConfiguration != null) {
            footerText.setTextColor(themeConfiguration.getDefaultTextColor());
        }
    }

    @Override
    public void setThemeConfiguration(final OutlineViewTheme themeConfiguration) {
        this.themeConfiguration = themeConfiguration;
    }

    /**
     * Sets the annotation types being listed in this view. These annotation types will be used to build the annotation list.
     */
    public void setListedAnnotationTypes(@NonNull final EnumSet<AnnotationType> listedTypes) {
        this.listedTypes = listedTypes;
        loadAnnotations();
    }

    @Override
    public void refresh() {
        loadAnnotations();
    }

    @Override
    public void release() {}

    @Override
    @IdRes
    public int getTabButtonId() {
        return R.id.pspdf__outline_pager_button_annotation_list;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Taps that arrive before the first successful load are ignored.
        if (annotationAdapter == null) {
            return;
        }

        final AnnotationAdapter.AnnotationRow annotationRow = annotationAdapter.getRow(position);
        // Rows without an annotation are skipped. For all other rows the panel callback runs
        // first, then the analytics event, and then the listener receives the annotation.
        if (annotationRow != null && annotationRow.annotation != null) {
            callback.onChanged();
            FrameworkRegistry.getAnalyticsDispatcher()
                             .createEvent("tap_annotation_in_outline_list")
                             .addAnnotation(annotationRow.annotation)
                             .send();
            listener.onValueChanged(this, annotationRow.annotation);
        }
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // A long press needs both an adapter and a document, since the permission check reads the
        // document.
        if (annotationAdapter == null || document == null) {
            return false;
        }
        final AnnotationAdapter.AnnotationRow annotationRow = annotationAdapter.getRow(position);
        if (annotationRow == null || annotationRow.annotation == null) {
            return false;
        }

        // The row text serves as both the clip label and its content. Returning true marks the
        // long press as handled, and returning false when extraction is not allowed leaves it
        // unhandled.
        if (document.hasPermission(DocumentPermission.EXTRACT)) {
            final ClipboardManager clipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            final ClipData clip = ClipData.newPlainText(annotationRow.text, annotationRow.text);
            clipboard.setPrimaryClip(clip);

            final Context context = getContext();
            final Toast toast = Toast.makeText(context, R.string.pspdf__text_copied_to_clipboard, Toast.LENGTH_SHORT);
            toast.show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fetches Annotations from the document.
     */
    private void loadAnnotations() {
        if (document == null) {
            return;
        }

        // The query emits the matching annotations, which are collected into one list. That list
        // is delivered on the main thread because setAdapter touches views.
        document.getAnnotationConfiguration()
                .getAnnotationsByType(listedTypes)
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<AbstractAnnotation>>() {
                    @Override
                    public void call(List<AbstractAnnotation> annotations) {
                        setAdapter(annotations);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed query keeps the previous list and footer on screen.
                    }
                });
    }
}
