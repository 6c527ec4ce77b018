/*
 * Makes a floating-hint text field that masks its input as a password: each constructor passes its
 * arguments up and then calls init to set the input type.
 */
package com.pspdfkit.ui;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * A {@link FloatingHintEditText} for password input.
 */
public class FloatingHintPasswordEditText extends FloatingHintEditText {

    public FloatingHintPasswordEditText(Context context) {
        super(context);
        init();
    }

    public FloatingHintPasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatingHintPasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // This runs after the superclass constructor, so it replaces any input type that
        // constructor set from the layout attributes.
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
}
