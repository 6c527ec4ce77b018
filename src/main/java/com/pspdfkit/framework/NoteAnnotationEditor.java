/*
 * Shows a dialog for editing a note annotation's text, color and icon. onCreateView builds a
 * toolbar with back, edit, share and delete. It also builds a text field that writes into the
 * annotation's title on each change, and a collapsible picker made of icon rows above a color
 * strip, taken from the annotation defaults when they are set. The annotation arrives through
 * onAnnotationChanged, and restoreAnnotation copies it into the views; it is called from both
 * places and returns early until the annotation and the views both exist. The animator field
 * doubles as a busy flag while the picker expands or collapses, and the picker's open state
 * survives recreation through the saved bundle.
 */
package com.pspdfkit.framework;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.box.androidsdk.preview.R;
import com.pspdfkit.annotations.AbstractAnnotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.defaults.ColorDefaults;
import com.pspdfkit.annotations.defaults.IconDefaults;
import com.pspdfkit.document.DocumentPermission;
import com.pspdfkit.document.sharing.ShareHelper;

/**
 * Fragment implementation which displays the {@link NoteAnnotation} editor.
 */
public final class NoteAnnotationEditor extends AnnotationEditorFragment {

    /**
     * Light gray used as the note background when the annotation's color is 0.
     */
    private static final int DEFAULT_BACKGROUND_COLOR = Color.rgb(230, 230, 230);

    private ScrollView scrollView;
    private EditText contentEditor;
    private Toolbar toolbar;

    private AbstractAnnotation annotation;
    /**
     * Non-null only while a picker height animation runs; onAnimationEnd sets it back to null.
     */
    private ValueAnimator animator;
    /**
     * Set in restoreAnnotation and read by the text watcher, so the share item is toggled only
     * when sharing is allowed at all.
     */
    private boolean canShare;

    /**
     * Replaced by the NOTE IconDefaults names in onCreateView when such defaults exist.
     */
    private String[] iconNames = AnnotationUtils.noteIconNames;
    private int[] colors;
    /**
     * Parallel to iconNames: iconViews[j] shows iconNames[j], which updatePickerSelection relies
     * on.
     */
    private View[] iconViews;
    LinearLayout pickerLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.pspdf__note_annotation_editor, container);

        toolbar = (Toolbar) layout.findViewById(R.id.pspdf__note_annotation_editor_toolbar);
        toolbar.inflateMenu(R.menu.pspdf__menu_note_annotation_editor);

        // Falls back to the bundled back arrow when the toolbar has no navigation icon, then tints
        // whichever icon it has white.
        Drawable navigationIcon = toolbar.getNavigationIcon();
        if (navigationIcon == null) {
            navigationIcon = getResources().getDrawable(R.drawable.pspdf__ic_arrow_back);
        }
        toolbar.setNavigationIcon(ViewUtils.tintDrawable(navigationIcon, Color.WHITE));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                final int action = item.getItemId();
                if (action == R.id.pspdf__note_annotation_editor_toolbar_edit) {
                    // Taps on edit are ignored mid-animation, so two animators never write the
                    // picker height at once.
                    if (animator != null) {
                        // Animation in progress.
                        return true;
                    }

                    if (pickerLayout.getVisibility() == View.VISIBLE) {
                        hidePicker();
                    } else if (pickerLayout.getVisibility() != View.VISIBLE) {
                        // Hide the keyboard before showing the picker.
                        final Context context = getContext();
                        final Dialog dialog = getDialog();

                        // The keyboard is hidden only if the dialog has a focused view. Clearing
                        // the editor's focus means a later tap on it regains focus and fires the
                        // listener that collapses the picker.
                        if (context != null && dialog != null && dialog.getCurrentFocus() != null) {
                            final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), 0);
                        }
                        contentEditor.clearFocus();

                        // Let the picker take its full height.
                        pickerLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        // The height was reset to WRAP_CONTENT because a finished hide leaves it
                        // at 0.
                        pickerLayout.setVisibility(View.VISIBLE);

                        // Animate once the picker has been measured.
                        ViewUtils.addOnPreDrawListener(pickerLayout, new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                final int initialHeight = 0;
                                // The height is read in the pre-draw callback because the picker
                                // has only now been measured. Returning false cancels this frame's
                                // draw, so the full-height picker is never drawn before the
                                // animation starts from 0.
                                final int finalHeight = pickerLayout.getHeight();
                                animateVisibility(pickerLayout, View.VISIBLE, initialHeight, finalHeight);

                                return false;
                            }
                        });
                    }
                } else if (action == R.id.pspdf__note_annotation_editor_toolbar_delete) {
                    // Delete only sets the inherited annotationChanged flag and dismisses.
                    annotationChanged = true;
                    dismiss();
                } else if (action == R.id.pspdf__note_annotation_editor_toolbar_share) {
                    // Shares the text as it currently stands in the editor.
                    ShareHelper.shareText(getContext(), contentEditor.getText().toString());
                }
                return true;
            }
        });

        // Load the menu icons from the theme.
        final Menu menu = toolbar.getMenu();
        // Icons come from the theme's toolbar icon style, with the bundled drawables as fallbacks.
        // The TypedArray must be recycled after reading, and each icon is tinted white before it
        // is set.
        final TypedArray a = getContext().getTheme().obtainStyledAttributes(null, R.styleable.pspdf__AnnotationEditingToolbarIcons, R.attr.pspdf__annotationEditingToolbarIconsStyle, 0);
        final int editIcon = a.getResourceId(R.styleable.pspdf__AnnotationEditingToolbarIcons_pspdf__editIcon, R.drawable.pspdf__ic_edit);
        final int sharingIcon = a.getResourceId(R.styleable.pspdf__AnnotationEditingToolbarIcons_pspdf__shareIcon, R.drawable.pspdf__ic_share);
        final int deleteIcon = a.getResourceId(R.styleable.pspdf__AnnotationEditingToolbarIcons_pspdf__deleteIcon, R.drawable.pspdf__ic_delete);
        a.recycle();
        // Now apply the tint and set them.
        final Drawable editDrawable = ViewUtils.getTintedDrawable(getContext(), editIcon, Color.WHITE);
        menu.findItem(R.id.pspdf__note_annotation_editor_toolbar_edit).setIcon(editDrawable);
        final Drawable shareDrawable = ViewUtils.getTintedDrawable(getContext(), sharingIcon, Color.WHITE);
        menu.findItem(R.id.pspdf__note_annotation_editor_toolbar_share).setIcon(shareDrawable);
        final Drawable deleteDrawable = ViewUtils.getTintedDrawable(getContext(), deleteIcon, Color.WHITE);
        menu.findItem(R.id.pspdf__note_annotation_editor_toolbar_delete).setIcon(deleteDrawable);

        scrollView = (ScrollView) layout.findViewById(R.id.pspdf__note_annotation_editor_contents_scrollview);
        contentEditor = (EditText) layout.findViewById(R.id.pspdf__note_annotation_editor_contents);

        contentEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean hasFocus) {
                // Focusing the text field collapses an open picker.
                if (hasFocus) {
                    hidePicker();
                }
            }
        });

        contentEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The share item is enabled only while the text is non-empty, e.g. it is disabled
                // again when the user deletes the last character.
                if (canShare) {
                    setShareItemEnabled(!TextUtils.isEmpty(s));
                }

                if (annotation != null) {
                    // Every keystroke writes the whole text into the annotation's title.
                    annotation.setTitle(contentEditor.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        pickerLayout = (LinearLayout) layout.findViewById(R.id.pspdf__note_annotation_editor_pickers);
        // A picker saved as open is restored without animation.
        if (savedInstanceState != null && savedInstanceState.getBoolean("NoteAnnotationEditor_pickerShown", false)) {
            pickerLayout.setVisibility(View.VISIBLE);
        }

        // Create colors.
        colors = AnnotationUtils.compactColorPalette;
        if (annotationDefaults != null) {
            final ColorDefaults defaults = annotationDefaults.getDefault(AnnotationType.NOTE, ColorDefaults.class);
            if (defaults != null) {
                colors = defaults.getAvailableColors();
            }
        }

        // With an empty or null palette, no color strip is added.
        if (colors != null && colors.length > 0) {
            final ColorPickerView colorPickerView = new ColorPickerView(getContext(), colors, true);
            final ColorPickerScrollView colorPickerScrollView = new ColorPickerScrollView(getContext(), colorPickerView);
            pickerLayout.addView(colorPickerScrollView);

            colorPickerView.setOnColorPickedListener(new ColorPickerView.OnColorPickedListener() {
                @Override
                public void onColorPicked(@NonNull final ColorPickerView pickerView, @ColorInt final int color) {
                    if (textDefaults != null) {
                        textDefaults.setColor(AnnotationType.NOTE, color);
                    }

                    annotation.setColor(color);
                    // The color is read back from the annotation after setting it, and the text,
                    // picker and toolbar colors are all derived from that value.
                    final int newBackgroundColor = annotation.getColor();
                    final int newToolbarColor = ColorUtils.getPickerBackgroundColor(newBackgroundColor);
                    final int newToolbarOverlayColor = ColorUtils.getToolbarBackgroundColor(newBackgroundColor);
                    final int newTextColor = ColorUtils.getTextColor(getContext(), newBackgroundColor);

                    contentEditor.setTextColor(newTextColor);
                    ViewUtils.setBackground(scrollView, new ColorDrawable(newBackgroundColor));
                    ViewUtils.setBackground(pickerLayout, new ColorDrawable(newToolbarColor));
                    ViewUtils.setBackground(toolbar, new ColorDrawable(newToolbarOverlayColor));
                }
            });
        }

        if (annotationDefaults != null) {
            final IconDefaults defaults = annotationDefaults.getDefault(AnnotationType.NOTE, IconDefaults.class);
            if (defaults != null) {
                iconNames = defaults.getAvailableIconNames();
            }
        }

        // Create icon picker.
        iconViews = new View[iconNames.length];

        // Lays out six icons per row; 8 names give ceil(8/6) = 2 rows, indices 0–5 and 6–7.
        final int numberOfRows = (int) Math.ceil(iconNames.length / (float) 6);
        for (int i = 0; i < numberOfRows; i++) {
            final LinearLayout row = (LinearLayout) inflater.inflate(R.layout.pspdf__note_annotation_editor_picker_row, pickerLayout, false);
            // Rows are inserted at index i, which places them before the color strip added
            // earlier.
            pickerLayout.addView(row, i);
            for (int j = i * 6; j < Math.min(iconNames.length, 6 * (i + 1)); j++) {
                final String iconName = iconNames[j];
                final int icon = AnnotationUtils.getNoteIconResource(iconName);
                final ImageView iconView = (ImageView) inflater.inflate(R.layout.pspdf__note_annotation_editor_icon_item, row, false);
                // The tag holds the icon's drawable resource id.
                iconView.setTag(icon);
                row.addView(iconView);
                iconViews[j] = iconView;

                iconView.setImageResource(icon);
                iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Each listener captures its own iconName, stores it on the annotation and
                        // in the text defaults, then refreshes which icon looks selected.
                        if (textDefaults != null) {
                            textDefaults.setIconName(AnnotationType.NOTE, iconName);
                        }

                        ((NoteAnnotation) annotation).setIconName(iconName);
                        updatePickerSelection();
                    }
                });
            }
        }

        // Covers the case where the annotation was delivered before the views existed.
        restoreAnnotation();
        return layout;
    }

    private void setShareItemEnabled(final boolean enabled) {
        final MenuItem item = toolbar.getMenu().findItem(R.id.pspdf__note_annotation_editor_toolbar_share);
        final Drawable sharingIcon = item.getIcon();
        // Alpha 100 out of 255 dims the icon while sharing is unavailable.
        sharingIcon.setAlpha(enabled ? 255 : 100);
        item.setEnabled(enabled);
        item.setIcon(sharingIcon);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Show the keyboard directly for an empty note.
        if (pickerLayout.getVisibility() != View.VISIBLE) {
            contentEditor.post(new Runnable() {
                @Override
                public void run() {
                    if (annotation != null && (annotation.getTitle() == null || annotation.getTitle().isEmpty())) {
                        contentEditor.requestFocus();
                        // Puts the caret at the end of the text.
                        contentEditor.setSelection(contentEditor.getText().length(), contentEditor.getText().length());
                        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(contentEditor, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            });
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancel, such as the back key, is routed to the same onDismiss handling as an explicit
        // dismiss.
        onDismiss(dialog);
    }

    @Override
    protected void onAnnotationChanged(@NonNull AbstractAnnotation newAnnotation) {
        // An equal annotation is ignored, so the editor text and caret aren't reset by a redundant
        // setText.
        if (annotation == null || !annotation.equals(newAnnotation)) {
            annotation = newAnnotation;
            restoreAnnotation();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back under the same key in onCreateView.
        outState.putBoolean("NoteAnnotationEditor_pickerShown", pickerLayout.getVisibility() == View.VISIBLE);
    }

    private void restoreAnnotation() {
        if (annotation == null || contentEditor == null) {
            return;
        }

        // Use the default background if the annotation color is not defined.
        final int backgroundColor = annotation.getColor() != 0 ? annotation.getColor() : DEFAULT_BACKGROUND_COLOR;

        // setText fires the TextWatcher, which writes the same title back. Share enabling is
        // recomputed below once canShare is known.
        contentEditor.setText(annotation.getTitle());
        contentEditor.setTextColor(ColorUtils.getTextColor(getContext(), backgroundColor));
        scrollView.setBackgroundColor(backgroundColor);

        toolbar.setTitle(annotation.getCreator());
        toolbar.setBackgroundColor(ColorUtils.getToolbarBackgroundColor(backgroundColor));

        final Bundle arguments = getArguments();
        final boolean readOnly = arguments != null && arguments.getBoolean("NoteAnnotationEditor_readOnly", false);
        // A read-only argument or a non-note annotation hides edit and delete and disables the
        // editor. updatePickerSelection casts to NoteAnnotation, so it is reached only in the
        // other branch.
        if (readOnly || !(annotation instanceof NoteAnnotation)) {
            toolbar.getMenu().findItem(R.id.pspdf__note_annotation_editor_toolbar_edit).setVisible(false);
            toolbar.getMenu().findItem(R.id.pspdf__note_annotation_editor_toolbar_delete).setVisible(false);
            contentEditor.setEnabled(false);
        } else {
            pickerLayout.setBackgroundColor(ColorUtils.getPickerBackgroundColor(backgroundColor));
            updatePickerSelection();

            // If the picker has no content, we hide the edit option.
            if ((colors == null || colors.length == 0) && (iconNames == null || iconNames.length == 0)) {
                toolbar.getMenu().findItem(R.id.pspdf__note_annotation_editor_toolbar_edit).setVisible(false);
            }
        }

        final MenuItem shareItem = toolbar.getMenu().findItem(R.id.pspdf__note_annotation_editor_toolbar_share);
        // Sharing needs the inherited configuration to allow printing and the document permissions
        // to include EXTRACT. Otherwise the item is hidden and canShare stays false.
        if (configuration == null || !configuration.isPrintingEnabled()) {
            // Sharing disabled based on configuration, we hide it.
            shareItem.setVisible(false);
            canShare = false;
        } else {
            canShare = annotationProvider != null && annotationProvider.permissions.clone().contains(DocumentPermission.EXTRACT);
            setShareItemEnabled(canShare && !TextUtils.isEmpty(contentEditor.getText()));
        }
    }

    private void updatePickerSelection() {
        final String selectedName = ((NoteAnnotation) annotation).getIconName();
        for (int i = 0; i < iconNames.length; i++) {
            final View iconView = iconViews[i];
            // A null selected name matches no icon, so nothing appears selected.
            iconView.setSelected((iconNames[i].equals(selectedName)));
        }
    }

    private void hidePicker() {
        // Calling this when the picker is already hidden does nothing, e.g. when the text field
        // gains focus.
        if (pickerLayout.getVisibility() != View.VISIBLE) {
            return;
        }

        final int fromHeight = pickerLayout.getHeight();
        final int toHeight = 0;
        // Shrinks from the current height to 0 and only then sets GONE; the height stays 0
        // afterwards.
        animateVisibility(pickerLayout, View.GONE, fromHeight, toHeight);
    }

    /**
     * Animates the height from the first given value to the last, applying each step by calling
     * requestLayout. The target visibility is applied only at the end, so a hidden picker stays
     * visible while it shrinks.
     */
    private void animateVisibility(final View view, final int visibility, final int... values) {
        animator = ValueAnimator.ofInt(values);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                final ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = (int) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                view.setVisibility(visibility);
                animator = null;
            }
        });
        animator.start();
    }
}
