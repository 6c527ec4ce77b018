/*
 * Edits the text of a FreeTextAnnotation in place as a borderless, multi-line EditText laid over
 * the page. The shared matrix converts between PDF units and screen pixels in both directions.
 * Each text change is written into the annotation title at once. When a listener is set, a band of
 * the annotation's box centred on the cursor line is reported back in PDF coordinates.
 * startEditing enables, focuses and shows the keyboard; stopEditing reverses that and stores the
 * text, size and page rectangle on the annotation only when the text differs from the one captured
 * by setAnnotation.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.pspdfkit.annotations.FreeTextAnnotation;

import java.io.File;

@SuppressLint({"ViewConstructor"})
public final class AnnotationTextEditor extends EditText implements AnnotationView<FreeTextAnnotation> {

    // Shared by every editor instance; resolved once when the class loads.
    public static final Typeface FONT;

    static {
        // The system DroidSans file is used when it exists; otherwise the platform sans-serif
        // typeface is the fallback.
        File file = new File("/system/fonts/DroidSans.ttf");
        if (!file.exists()) {
            file = null;
        }
        Typeface typeface;
        if (file == null) {
            typeface = Typeface.SANS_SERIF;
        } else {
            typeface = Typeface.createFromFile(file);
        }
        FONT = typeface;
    }

    // Receives selection, text and bounds notifications and decides whether focus loss may hide
    // the keyboard; it can be null, and every use checks for that.
    @Nullable
    final TextEditorListener listener;
    // Owned, mutable matrix that is read by LayoutRunnable. setMatrix copies values into it
    // instead of replacing it, so the instance the runnable sees stays current.
    @NonNull
    final Matrix matrix;
    // Null until setAnnotation runs; the text watcher, LayoutRunnable and stopEditing all skip
    // their annotation work while it is null.
    @Nullable
    FreeTextAnnotation annotation;
    // Title as it was when setAnnotation ran. The text watcher overwrites the annotation title on
    // every change, so this is the only baseline stopEditing can compare against.
    private String originalText;
    @Nullable
    private KeyboardUtils.KeyboardListenerHandle keyboardHandle;
    // Soft input mode to restore when the keyboard hides. It is replaced by the mode returned when
    // resizing is switched on; if a hide runs before any show, this initial value is what gets
    // applied.
    private int resizeWindowHeight = 48;
    @Nullable
    private OnReadyForDisplayCallback<FreeTextAnnotation> viewCallback;


    /**
     * Creates a new text editor view that allows editing a {@link FreeTextAnnotation}.
     *
     * @param context  Context to create this View in.
     * @param matrix   A matrix for mapping points between PDF and screen space.
     * @param listener Optional TextEditorListener that will get notified about text and selection changes.
     */
    public AnnotationTextEditor(@NonNull final Context context, @NonNull final Matrix matrix, @Nullable final TextEditorListener listener) {
        super(context);
        this.matrix = matrix;

        this.listener = listener;
        // Losing focus hides the keyboard unless the listener reports that focus should be
        // retained; with no listener, the keyboard is always hidden.
        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Dismiss keyboard if not focused.
                if (!hasFocus && !(listener != null && listener.isFocusRetained())) {
                    setKeyboardVisible(false);
                }
            }
        });
        // setBackground exists only from API 16, so older releases use the deprecated setter;
        // either way the background is removed so only text is drawn over the page.
        if (Build.VERSION.SDK_INT >= 16) {
            setBackground(null);
        } else {
            setBackgroundDrawable(null);
        }
        setPadding(0, 0, 0, 0);
        setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
        setIncludeFontPadding(false);
        setSingleLine(false);
        setGravity(Gravity.START | Gravity.TOP);
        setTypeface(FONT);
        // Returning null from an InputFilter keeps the typed text unchanged. Input that needs
        // sanitizing is replaced by the sanitized form of the whole source sequence.
        setFilters(new InputFilter[]{new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (ObjectUtils.needsSanitizing(source.subSequence(start, end))) {
                    return ObjectUtils.sanitize(source.toString());
                }
                return null;
            }
        }});
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs for setText as well, so setAnnotation writes the same title back once.
                if (annotation != null) {
                    annotation.setTitle(s.toString());
                }
                if (listener != null) {
                    s.toString();
                    listener.onTextChanged();
                }

                // Bounds cannot be computed before the first layout or without an annotation, and
                // there is nobody to tell without a listener.
                if (getLayout() == null || listener == null || annotation == null) {
                    return;
                }

                RectF bounds = annotation.getBoundingBox();
                MatrixUtils.transformRect(bounds, matrix);
                Rect r = new Rect();
                // Determine cursor bounds and shift them to absolute (when scrolling) coordinates.
                getLineBounds(getLayout().getLineForOffset(getSelectionStart()), r);
                // getLineBounds returns content coordinates, so the scroll offset is subtracted to
                // get a position relative to the visible view.
                r.offset(-getScrollX(), -getScrollY());

                // Align the cursor on the vertical center of the visible view area, but assume it only takes up 10 lines
                // (+/- 5 lines scrolling)
                float boundsHeight = getLineHeight() * 10;
                // Example: with a 20 px line height the band is 200 px. With a box from 100 to 600
                // and the cursor line centred at 300, top = clamp(100 + 300 - 100) = 300 and
                // bottom = clamp(500) = 500; both are kept inside the box.
                float top = MathUtils.clamp(bounds.top + r.centerY() - boundsHeight / 2.0f, bounds.top, bounds.bottom);
                float bottom = MathUtils.clamp(top + boundsHeight, bounds.top, bounds.bottom);
                bounds.top = top;
                bounds.bottom = bottom;
                // Converts the band back to PDF space before it reaches the listener, which
                // expects PDF coordinates.
                MatrixUtils.inverseTransformRect(bounds, matrix);
                listener.onBoundsChanged(bounds);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public final void layout(final int l, final int t, final int r, final int b) {
        final int w = r - l;
        final int h = b - t;
        // The parent must supply ZoomablePageLayout.PageLayoutParams, or this cast throws.
        final ZoomablePageLayout.PageLayoutParams layoutParams = (ZoomablePageLayout.PageLayoutParams) getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;
        setLayoutParams(layoutParams);
        // Measuring with EXACTLY specs forces the view to the frame it is being laid out in, so
        // the text wraps at the annotation's width before super.layout positions it.
        measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        super.layout(l, t, r, b);
    }

    @Override
    public final void setAnnotation(@NonNull final FreeTextAnnotation annotation) {
        this.annotation = annotation;
        // Captured before setText, because setText fires the text watcher, which writes the title.
        this.originalText = annotation.getTitle();
        setText(originalText);
        prepareForDisplay();
    }

    @NonNull
    @Override
    public final FreeTextAnnotation getAnnotation() {
        return annotation;
    }

    @Override
    public final View getView() {
        return this;
    }

    @Override
    public final void prepareForDisplay() {
        // Without an annotation there is nothing to style, and the ready callback is not fired.
        if (annotation != null) {
            applyAnnotationStyle();
            if (viewCallback != null) {
                viewCallback.onReadyForDisplay(this);
            }
        }
    }

    @Override
    public final boolean startEditing() {
        // The view is disabled by setOnReadyForDisplayCallback and stopEditing, so editing must
        // re-enable it before focus can be requested.
        setEnabled(true);
        requestFocus();
        // Puts the cursor after the last character.
        setSelection(getText().length());
        setKeyboardVisible(true);
        // A new handle replaces the field each time; stopEditing removes only the handle stored
        // last.
        keyboardHandle = KeyboardUtils.addKeyboardVisibilityListener(this, new KeyboardUtils.KeyboardVisibilityListener() {
            @Override
            public final void onKeyboardVisibilityChanged(final boolean visible) {
                if (!visible) {
                    return;
                }
                if (ViewCompat.isAttachedToWindow(AnnotationTextEditor.this)) {
                    // Delayed by 16 ms so the bounds are computed after the layout has settled
                    // with the keyboard on screen.
                    ViewCompat.postOnAnimationDelayed(AnnotationTextEditor.this, new LayoutRunnable(AnnotationTextEditor.this), 16L);
                }
            }
        });
        return true;
    }

    @Override
    public final boolean isTextEditable() {
        return true;
    }

    @Override
    public final void stopEditing() {
        // The selection is collapsed to the start before the view is disabled, so no cursor or
        // selection stays visible.
        setSelection(0);
        setEnabled(false);
        clearFocus();
        setKeyboardVisible(false);

        // The handle is null if startEditing never ran.
        if (keyboardHandle != null) {
            keyboardHandle.remove();
        }

        if (annotation != null) {
            // Compare the original text with the current one and modify the annotation (and its size)
            // if necessary.
            final String newText = getText().toString();
            // TextUtils.equals treats two nulls as equal, so an annotation without a title that is
            // left empty is not modified.
            if (!TextUtils.equals(originalText, newText)) {
                final ZoomablePageLayout.PageLayoutParams layoutParams = (ZoomablePageLayout.PageLayoutParams) getLayoutParams();
                annotation.setTitle(newText);
                // Screen pixel text size is mapped back to PDF units, the inverse of
                // applyAnnotationStyle.
                annotation.setTextSize(MatrixUtils.inverseTransformLength(getTextSize(), matrix));
                // The new box comes from the page rectangle held in the layout params, not from
                // the view's current pixel frame.
                annotation.setBoundingBox(layoutParams.pageRect.getPageRect());
            }
        }
    }

    @Override
    public final void setOnReadyForDisplayCallback(@Nullable final OnReadyForDisplayCallback<FreeTextAnnotation> frameworkHandler) {
        // A null argument is ignored, and any earlier callback is kept.
        if (frameworkHandler != null) {
            this.viewCallback = frameworkHandler;
            frameworkHandler.onReadyForDisplay(this);
            // The callback is notified at once, and the view stays disabled until startEditing
            // enables it.
            setEnabled(false);
        }
    }

    private void applyAnnotationStyle() {
        if (annotation != null) {
            setTextColor(annotation.getColor());
            // The annotation size is in PDF units; transformLength scales it to pixels, and
            // COMPLEX_UNIT_PX stops Android from scaling it again.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, MatrixUtils.transformLength(annotation.getTextSize(), matrix));
        }
    }

    @Override
    public final void setMatrix(@NonNull Matrix matrix) {
        // Restyling happens only when the values actually differ, which avoids resetting the text
        // size on every unchanged update.
        if (!this.matrix.equals(matrix)) {
            this.matrix.set(matrix);
            applyAnnotationStyle();
        }
    }

    @Override
    protected final void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // super runs first so the EditText's own selection state is updated before the listener is
        // told.
        if (listener != null) {
            listener.onSelectionChanged(selStart, selEnd);
        }
    }

    // Implemented by the host to follow the editor; all four methods are called on the view's
    // thread from the callbacks above.
    public interface TextEditorListener {
        /**
         * Called when the selection in the EditText changed.
         *
         * @param selectionStart The start of the new text selection.
         * @param selectionEnd   The end of the new text selection.
         */
        void onSelectionChanged(int selectionStart, int selectionEnd);

        /**
         * Called when the text in the EditText changed.
         */
        void onTextChanged();

        /**
         * Will be called when the bounds of the EditText change. Contains the new bounds
         * in PDF coordinates.
         *
         * @param bounds The new EditText bounds.
         */
        void onBoundsChanged(@NonNull RectF bounds);

        /**
         * Used to provide {@link AnnotationTextEditor} with an external flag whether
         * the editor should try to retain focus.
         *
         * @return <code>true</code> if focus should be retained.
         */
        boolean isFocusRetained();
    }

    // Static, so one pending show or hide is shared by every editor instance.
    @Nullable
    private static Runnable keyboardHideRunnable;
    @Nullable
    private static Runnable keyboardShowRunnable;

    private void setKeyboardVisible(boolean visible) {
        // Any pending request is cancelled first, so when show and hide are requested within 100
        // ms only the last one runs.
        if (keyboardShowRunnable != null) {
            removeCallbacks(keyboardShowRunnable);
            keyboardShowRunnable = null;
        }
        if (keyboardHideRunnable != null) {
            removeCallbacks(keyboardHideRunnable);
            keyboardHideRunnable = null;
        }
        // Both branches clear their own static field when they run, so a later call does not try
        // to cancel a runnable that has already finished.
        if (visible) {
            keyboardShowRunnable = new Runnable() {
                @Override
                public void run() {
                    keyboardShowRunnable = null;
                    setKeyboardResizeWindow(true);
                    KeyboardUtils.showKeyboard(AnnotationTextEditor.this, new KeyboardUtils.KeyboardVisibilityListener() {
                        @Override
                        public final void onKeyboardVisibilityChanged(final boolean visible) {
                            if (ViewCompat.isAttachedToWindow(AnnotationTextEditor.this)) {
                                ViewCompat.postOnAnimationDelayed(AnnotationTextEditor.this, new LayoutRunnable(AnnotationTextEditor.this), 16L);
                            }
                        }
                    });
                }
            };
            // The show is delayed by 100 ms; the keyboard callback then posts a LayoutRunnable
            // once the view is attached.
            postDelayed(keyboardShowRunnable, 100);
        } else {
            keyboardHideRunnable = new Runnable() {
                @Override
                public void run() {
                    keyboardHideRunnable = null;
                    setKeyboardResizeWindow(false);
                    KeyboardUtils.hideKeyboard(AnnotationTextEditor.this);
                }
            };
            postDelayed(keyboardHideRunnable, 100);
        }
    }

    /**
     * Switches the window's soft input mode to resizing and remembers the previous mode,
     * or restores the remembered mode.
     *
     * @param adjustResize <code>true</code> to switch to resizing, <code>false</code>
     *                     to restore the previous mode.
     */
    @UiThread
    public final void setKeyboardResizeWindow(boolean adjustResize) {
        // The value returned by setSoftInputMode is stored and restored later; the doc comment
        // above calls it the previous mode.
        if (adjustResize) {
            resizeWindowHeight = KeyboardUtils.setSoftInputMode(getContext(), 16);
        } else {
            // Reapplies the stored mode; repeated hides reuse the same value.
            KeyboardUtils.setSoftInputMode(getContext(), resizeWindowHeight);
        }
    }
}
