/*
 * Builds one thumbnail-grid cell as a FrameLayout with 4dp padding. Inside it are the thumbnail
 * image centred, the page label at the bottom centre, and a 16dp indicator square at the top end
 * that starts hidden. The adapter sets the image, label text, label style and label background
 * through the setters. animateVisibility fades the label or indicator in and out with a shared
 * duration. setHighlighted colours the cell's own background, which shows in the padding as a
 * frame around the thumbnail.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.box.androidsdk.preview.R;

/**
 * One cell of the thumbnail grid: the page's thumbnail with its page label below, the mark of the
 * highlighted page, and the check mark shown in selection mode.
 */
public final class ThumbnailItemView extends FrameLayout {

    /**
     * Length of both the fade-in and the fade-out in animateVisibility.
     */
    private static final long ANIMATION_DURATION_MS = 150;

    @NonNull private final ImageView thumbnailView;
    @NonNull private final TextView labelView;
    /** Shown in selection mode, over a selected thumbnail. */
    @NonNull final View selectionIndicator;
    /** The page label, shown while not in selection mode. */
    @NonNull final View defaultOverlay;

    public ThumbnailItemView(@NonNull Context context) {
        super(context);
        int padding = ViewUtils.dpToPx(context, 4);
        setPadding(padding, padding, padding, padding);
        thumbnailView = new ImageView(context);
        // FIT_XY stretches the drawable to the view's bounds. With WRAP_CONTENT the view takes the
        // drawable's intrinsic size, such as the width and height of a
        // ThumbnailPlaceholderDrawable.
        thumbnailView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(thumbnailView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        labelView = new TextView(context);
        labelView.setGravity(Gravity.CENTER);
        labelView.setPadding(padding, 0, padding, 0);
        addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // The overlay and the label are the same view, so fading the overlay fades the label.
        defaultOverlay = labelView;
        View indicator = new View(context);
        indicator.setBackgroundColor(ContextCompat.getColor(context, R.color.pspdf__color));
        // Starting GONE at alpha 0 makes the first animateVisibility(view, true) fade the
        // indicator from 0 up to 1.
        indicator.setVisibility(GONE);
        indicator.setAlpha(0f);
        int size = ViewUtils.dpToPx(context, 16);
        addView(indicator, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
        selectionIndicator = indicator;
    }

    /**
     * Fades the view in or out; faded out, it is gone.
     */
    static void animateVisibility(@NonNull final View view, final boolean visible) {
        // Cancelling first stops a running fade-out from ending with GONE after a fade-in has
        // begun.
        view.animate().cancel();
        if (visible) {
            view.setVisibility(VISIBLE);
            // Scale is set back to 1 along with alpha, so the view comes back full size.
            view.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(ANIMATION_DURATION_MS).withEndAction(null).start();
        } else {
            view.animate().alpha(0f).setDuration(ANIMATION_DURATION_MS).withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(GONE);
                }
            }).start();
        }
    }

    @NonNull
    public View getThumbnailView() {
        return thumbnailView;
    }

    public Drawable getThumbnailDrawable() {
        return thumbnailView.getDrawable();
    }

    public void setThumbnailDrawable(Drawable drawable) {
        thumbnailView.setImageDrawable(drawable);
    }

    public void setItemLabelText(String text) {
        labelView.setText(text);
    }

    public void setItemLabelStyle(@StyleRes int style) {
        TextViewCompat.setTextAppearance(labelView, style);
    }

    public void setItemLabelBackground(@DrawableRes int background) {
        labelView.setBackgroundResource(background);
    }

    /**
     * Marks the thumbnail of the page that is shown.
     */
    public void setHighlighted(boolean highlighted) {
        // The value 0 is a fully transparent colour, which clears the highlight.
        setBackgroundColor(highlighted ? ContextCompat.getColor(getContext(), R.color.pspdf__color) : 0);
    }
}
