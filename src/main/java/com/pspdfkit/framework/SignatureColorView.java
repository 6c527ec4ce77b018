package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;

import com.box.androidsdk.preview.R;

import java.util.HashMap;
import java.util.Map;

/**
 * A view that displays three buttons that represent three signature colors.
 * <ul>
 *     <li> Click while the container is collapsed: expand the container to display all three colors </li>
 *     <li> Click while the container is expanded: select the clicked color, notify the
 *          {@link OnColorSelectedListener} and collapse the container </li>
 * </ul>
 */
@SuppressLint("ViewConstructor")
public final class SignatureColorView extends ViewGroup implements View.OnClickListener {

    /**
     * The view reads its colors from the signature layout styleable, so it follows the same theme
     * attribute and fallback style as the signature layout.
     */
    private static final int[] styleAttrs = R.styleable.pspdf__SignatureLayout;
    private static final int defaultStyleAttr = R.attr.pspdf__signatureLayoutStyle;
    private static final int defaultStyleRes = R.style.pspdf__SignatureLayout;

    public interface OnColorSelectedListener {
        /**
         * Called when signature color has been selected.
         * @param color Color of the signature.
         */
        void onColorSelected(@ColorInt int color);
    }

    /**
     * An instance of {@link OnColorSelectedListener} that is subscribed to
     * color selection events.
     */
    @Nullable
    OnColorSelectedListener listener;

    /**
     * Signature color buttons.
     */
    private ImageButton primaryColorButton;
    private ImageButton secondaryColorButton;
    private ImageButton tertiaryColorButton;

    /**
     * A map of colors that correspond to specific button views.
     */
    private Map<ImageButton, Integer> buttonColors = new HashMap<>(3);

    /**
     * Currently selected color button.
     */
    ImageButton selectedButton;

    /**
     * Whether the color buttons container is expanded.
     */
    private boolean expanded = false;

    /**
     * Listener is required here; it is cleared on detach, so a view reattached later no longer
     * reports selections.
     */
    public SignatureColorView(Context context, @NonNull OnColorSelectedListener listener) {
        super(context);
        setId(R.id.pspdf__signature_controller_view);

        //noinspection ConstantConditions
        this.listener = listener;

        // Get colors from style we inherit from.
        final TypedArray a = context.getTheme().obtainStyledAttributes(null, styleAttrs, defaultStyleAttr, defaultStyleRes);
        // Fallbacks apply only when the theme leaves the attribute unset: black, red and blue for
        // the inks, gray for the icon border.
        final int primaryColor = a.getColor(R.styleable.pspdf__SignatureLayout_pspdf__signatureInkColorPrimary, Color.BLACK);
        final int secondaryColor = a.getColor(R.styleable.pspdf__SignatureLayout_pspdf__signatureInkColorSecondary, Color.RED);
        final int tertiaryColor = a.getColor(R.styleable.pspdf__SignatureLayout_pspdf__signatureInkColorTertiary, Color.BLUE);
        final int iconBorderColor = a.getColor(R.styleable.pspdf__SignatureLayout_pspdf__colorIconsBorderColor, Color.GRAY);
        // The TypedArray must be recycled after the last read; every color above is copied out
        // into a local before this point.
        a.recycle();

        // set up primaryColorButton
        primaryColorButton = new ImageButton(context);
        setSelectableBackground(primaryColorButton);
        primaryColorButton.setImageDrawable(new ColorIconDrawable(context, iconBorderColor, primaryColor, 24, 26));
        primaryColorButton.setOnClickListener(this);
        // Buttons are map keys by identity, so each button maps to exactly one color even when two
        // styled colors are equal.
        buttonColors.put(primaryColorButton, primaryColor);
        // Child order matters: onMeasure sizes the width from getChildCount, so three children
        // give three 56dp slots.
        addView(primaryColorButton);

        // set up secondaryColorButton
        secondaryColorButton = new ImageButton(context);
        setSelectableBackground(secondaryColorButton);
        secondaryColorButton.setImageDrawable(new ColorIconDrawable(context, iconBorderColor, secondaryColor, 24, 26));
        secondaryColorButton.setOnClickListener(this);
        buttonColors.put(secondaryColorButton, secondaryColor);
        addView(secondaryColorButton);

        // set up tertiaryColorButton
        tertiaryColorButton = new ImageButton(context);
        setSelectableBackground(tertiaryColorButton);
        tertiaryColorButton.setImageDrawable(new ColorIconDrawable(context, iconBorderColor, tertiaryColor, 24, 26));
        tertiaryColorButton.setOnClickListener(this);
        buttonColors.put(tertiaryColorButton, tertiaryColor);
        addView(tertiaryColorButton);

        // store primary button as a default button
        selectedButton = primaryColorButton;

        // Bump the currently selected button up
        ViewCompat.setElevation(selectedButton, 1f);
    }

    /**
     * Every button gets the same 56dp square at the padding origin; the expanded row exists only
     * through translationX, so layout never changes on expand or collapse.
     */
    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();

        // All buttons are laid out at the same place, we animate their horizontal translation when expanding.
        final int minSize = ViewUtils.dpToPx(getContext(), 56);
        primaryColorButton.layout(paddingLeft, paddingTop, paddingLeft + minSize, paddingTop + minSize);
        secondaryColorButton.layout(paddingLeft, paddingTop, paddingLeft + minSize, paddingTop + minSize);
        tertiaryColorButton.layout(paddingLeft, paddingTop, paddingLeft + minSize, paddingTop + minSize);
    }

    @Override
    protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Width is one 56dp square per child plus horizontal padding, e.g. 3 * 168px at xxhdpi
        // (3x) plus padding; height is a single square plus vertical padding.
        final int minSize = ViewUtils.dpToPx(getContext(), 56);

        // Full width of the container view with paddings.
        final int parentLineWidth = minSize * getChildCount() + getPaddingLeft() + getPaddingRight();
        final int parentLineHeight = minSize + getPaddingTop() + getPaddingBottom();

        // Measure this view.
        setMeasuredDimension(resolveSizeAndState(parentLineWidth, widthMeasureSpec, 0),
                resolveSizeAndState(parentLineHeight, heightMeasureSpec, 0));
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the listener on detach keeps a click on a detached view from calling back into
        // the dialog.
        listener = null;
    }

    /**
     * Sets selectable background on a button.
     * @param button A button on which we set background.
     */
    private void setSelectableBackground(@NonNull ImageButton button) {
        // The borderless ripple is resolved from the current theme for every button, so each
        // button gets its own drawable instead of sharing one.
        TypedArray attrs = getContext().obtainStyledAttributes(new int[] { R.attr.selectableItemBackgroundBorderless });
        final Drawable drawable = attrs.getDrawable(0);
        attrs.recycle();

        button.setBackground(drawable);
    }

    @Override
    public final void onClick(View v) {
        // Remove elevation from the currently selected button so once we animate translation other
        // buttons don't get under the currently selected button.
        ViewCompat.setElevation(selectedButton, 0f);

        // Clicks from any other view fall through and only reset the elevation.
        if (v == primaryColorButton || v == secondaryColorButton || v == tertiaryColorButton) {
            // View container is expanded
            if (expanded) {
                // On collapse the clicked button becomes selected; the primary button never moves,
                // so only the translated buttons need animating back.
                selectedButton = (ImageButton) v;

                // Invoke listener
                if (listener != null) {
                    // The map holds every button that passes the check above, so unboxing the
                    // lookup cannot meet null.
                    listener.onColorSelected(buttonColors.get(v));
                }

                // Collapse view container
                expanded = false;

                // Secondary and tertiary slide back to x = 0 and stack under the selected button,
                // which keeps elevation 1.
                secondaryColorButton.animate().translationX(0f).setDuration(150).setInterpolator(new AccelerateInterpolator()).start();
                tertiaryColorButton.animate().translationX(0f).setDuration(150).setInterpolator(new AccelerateInterpolator()).start();
            } else {
                // Expand view container
                expanded = true;

                // Translate the other buttons along the X axis (so we slide them right).
                int minSize = ViewUtils.dpToPx(SignatureColorView.this.getContext(), 56);
                // Each step is one button width plus the left padding, so the tertiary button
                // lands at twice that offset; with 56dp and 8dp padding that is 64dp and 128dp.
                secondaryColorButton.animate().translationX((float) minSize + getPaddingLeft()).setDuration(150).setInterpolator(new DecelerateInterpolator()).start();
                tertiaryColorButton.animate().translationX((float) (2 * (minSize + getPaddingLeft()))).setDuration(150).setInterpolator(new DecelerateInterpolator()).start();
            }
        }

        // Return elevation to the currently selected button
        ViewCompat.setElevation(selectedButton, 1f);
    }

    /**
     * Sets currently selected color on a button.
     * @param color button color.
     */
    public final void setCurrentlySelectedColor(@ColorInt int color) {
        // Let's find a selected color button.
        for (Map.Entry<ImageButton, Integer> entry : buttonColors.entrySet()) {
            // Integer is unboxed against the int, so the comparison is by value. If two buttons
            // share the color, the last one iterated wins, and HashMap order is unspecified. A
            // color with no button leaves the selection unchanged.
            if (entry.getValue() == color) {
                // Remove elevation from the button so that animation doesn't put it under the
                // currently selected color.
                ViewCompat.setElevation(selectedButton, 0f);
                // Only elevation moves here; the expanded state and translations stay as they are.
                selectedButton = entry.getKey();
                ViewCompat.setElevation(selectedButton, 1f);
            }
        }
    }
}
