/*
 * Builds a title bar in code from a DialogTitleStyle: a back button pinned to the start edge and a
 * single-line title stacked over it in a FrameLayout, on a background with rounded top corners.
 * The style is read during construction and again on each fullscreen switch. Fullscreen shows the
 * back button and pushes the title's start padding out to the button's width so the two do not
 * overlap. Both children are as tall as the style's title height, and the bar wraps that height
 * plus any top inset.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.box.androidsdk.preview.R;

/**
 * The title bar of the viewer's dialogs: a title, and a back button that is shown while the
 * dialog fills the screen.
 */
@SuppressLint("ViewConstructor")
public final class DialogTitleView extends FrameLayout {

    /** The look of the title bar. */
    public interface DialogTitleStyle {
        @ColorInt
        int getBackgroundColor();

        @ColorInt
        int getTextColor();

        @ColorInt
        int getIconColor();

        /**
         * Applied in raw pixels, not sp, because the constructor sets it with COMPLEX_UNIT_PX.
         */
        int getTitleTextSize();

        /**
         * Used for both sides of the square back button, for the title's height, and for the
         * title's start padding in fullscreen.
         */
        int getTitleHeight();

        int getTitlePadding();

        int getCornerRadius();
    }

    @NonNull private final DialogTitleStyle style;
    @NonNull private final TextView titleView;
    @NonNull private final ImageButton backButton;
    @NonNull private final GradientDrawable background = new GradientDrawable();

    public DialogTitleView(@NonNull Context context, @NonNull DialogTitleStyle style) {
        super(context);
        this.style = style;

        backButton = new ImageButton(context);
        backButton.setImageDrawable(ViewUtils.getTintedDrawable(context, R.drawable.pspdf__ic_arrow_back, style.getIconColor()));
        // Colour 0 is fully transparent, so only the tinted arrow shows.
        backButton.setBackgroundColor(0);
        // Hidden and taking no space until setFullscreen(true).
        backButton.setVisibility(GONE);
        addView(backButton, new LayoutParams(style.getTitleHeight(), style.getTitleHeight(), Gravity.START | Gravity.CENTER_VERTICAL));

        titleView = new TextView(context);
        titleView.setTextColor(style.getTextColor());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getTitleTextSize());
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setSingleLine();
        titleView.setPadding(style.getTitlePadding(), 0, style.getTitlePadding(), 0);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, style.getTitleHeight(), Gravity.CENTER_VERTICAL));

        background.setColor(style.getBackgroundColor());
        // Acts on the same drawable kept in the field, so later radius changes reach the
        // background that is shown.
        setRoundedCornersRadius(style.getCornerRadius());
        ViewUtils.setBackground(this, background);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(@StringRes int titleRes) {
        titleView.setText(titleRes);
    }

    public void setTitle(@NonNull String title) {
        titleView.setText(title);
    }

    @NonNull
    public View getBackButton() {
        return backButton;
    }

    public void setBackButtonOnClickListener(@NonNull OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    /** A dialog that fills the screen shows the back button, with the title beside it. */
    public void setFullscreen(boolean fullscreen, boolean animated) {
        backButton.setVisibility(fullscreen ? VISIBLE : GONE);
        // With title height 56 and padding 16, fullscreen gives start padding 56, just clearing
        // the 56-wide button, and end padding 16; leaving fullscreen puts back 16 on both sides.
        titleView.setPadding(fullscreen ? style.getTitleHeight() : style.getTitlePadding(), 0, style.getTitlePadding(), 0);
    }

    /** Room above the title for the status bar. */
    public void setTopInset(int topInset) {
        // Replaces all padding and zeroes left, right and bottom; the bar grows by the inset
        // because its height wraps its content.
        setPadding(0, topInset, 0, 0);
    }

    /** Rounds the top corners. */
    public void setRoundedCornersRadius(float radius) {
        // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so the
        // first four values round the top two corners and the bottom stays square.
        background.setCornerRadii(new float[]{radius, radius, radius, radius, 0f, 0f, 0f, 0f});
        invalidate();
    }
}
