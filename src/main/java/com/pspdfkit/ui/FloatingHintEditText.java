/*
 * Extends an edit text with colour states: the hint switches between two colours by focus, and an
 * error state colours the text and the background tint until the text next changes. Each setter
 * stores its colour and calls applyColors, which derives all three colours from the current focus
 * and error flag. A text watcher clears the error and forwards every text change to the listener.
 */
package com.pspdfkit.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.pspdfkit.framework.TextWatcherAdapter;

/**
 * A text field whose hint takes the floating hint color while the field has focus, with an error
 * state that lasts until the text is changed.
 */
public class FloatingHintEditText extends AppCompatEditText {

    /**
     * Receives the key presses and text changes of the field.
     */
    public interface TextEditListener {
        /** Called for keys pressed while the field has focus, before the input method sees them. */
        void onKeyAction(int keyCode, KeyEvent event);

        /**
         * Called for every text change, after any error state has been cleared.
         */
        void onAfterTextChanged(Editable s);

        /** Called when the text changes after an error was shown, to end the error state. */
        void resetIconColor();
    }

    @Nullable private TextEditListener listener;
    @ColorInt private int primaryColor;
    @ColorInt private int hintColor;
    @ColorInt private int floatingHintColor;
    @ColorInt private int errorColor;
    @ColorInt private int textColor;
    /**
     * Set by showError and cleared by the first text change after it.
     */
    private boolean showingError;

    public FloatingHintEditText(Context context) {
        super(context);
        init();
    }

    public FloatingHintEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatingHintEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Defaults come from the colours the super constructor applied: primary and error both
        // start as the text colour and the floating hint as the plain hint, so showError and focus
        // change nothing visible until their colours are set.
        primaryColor = getCurrentTextColor();
        textColor = getCurrentTextColor();
        hintColor = getCurrentHintTextColor();
        floatingHintColor = hintColor;
        errorColor = getCurrentTextColor();
        addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                // The error ends on the first change after showError, and the colours are restored
                // before the listener sees the new text.
                if (showingError) {
                    showingError = false;
                    applyColors();
                    if (listener != null) {
                        listener.resetIconColor();
                    }
                }
                if (listener != null) {
                    listener.onAfterTextChanged(s);
                }
            }
        });
    }

    public void setPSPDFEditTextListener(@Nullable TextEditListener listener) {
        this.listener = listener;
    }

    public void setPrimaryColor(@ColorInt int primaryColor) {
        this.primaryColor = primaryColor;
        applyColors();
    }

    public void setHintColor(@ColorInt int hintColor) {
        this.hintColor = hintColor;
        applyColors();
    }

    public void setFloatingHintColor(@ColorInt int floatingHintColor) {
        this.floatingHintColor = floatingHintColor;
        applyColors();
    }

    public void setErrorColor(@ColorInt int errorColor) {
        this.errorColor = errorColor;
        applyColors();
    }

    @Override
    public void setTextColor(@ColorInt int color) {
        // Records the normal colour so applyColors can return to it after an error; applyColors
        // itself calls the super setter so this value stays unchanged.
        this.textColor = color;
        super.setTextColor(color);
    }

    /**
     * Shows the field in the error color until its text changes.
     */
    public void showError() {
        showingError = true;
        applyColors();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, @Nullable android.graphics.Rect previouslyFocusedRect) {
        // Colours are applied after super so that isFocused already reports the new focus.
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        applyColors();
    }

    @Override
    public boolean onKeyPreIme(int keyCode, @NonNull KeyEvent event) {
        if (listener != null) {
            listener.onKeyAction(keyCode, event);
        }
        // The listener only watches: the key still gets its default handling.
        return super.onKeyPreIme(keyCode, event);
    }

    private void applyColors() {
        super.setTextColor(showingError ? errorColor : textColor);
        setHintTextColor(isFocused() ? floatingHintColor : hintColor);
        // For example, focused with an error gives error text, the floating hint colour and an
        // error tint; unfocused without an error gives the text colour, the hint colour and the
        // primary tint.
        ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(showingError ? errorColor : primaryColor));
    }
}
