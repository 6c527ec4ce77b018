/*
 * A full-size placeholder view that shows a centred progress indicator over a solid background
 * while content loads. The constructor inflates the layout, then configures or hides the progress
 * bar, then derives the background colour, which it can invert.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatDrawableManager;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.box.androidsdk.preview.R;
import com.pspdfkit.configuration.PSPDFConfiguration;

public final class LoadingView extends LinearLayout {

    private ProgressBar progressBar;

    public LoadingView(Context context, @DrawableRes @Nullable Integer progressDrawableResId, int backgroundColor, boolean colorInverting, boolean grayscale) {
        super(context);

        setGravity(Gravity.CENTER);

        inflate(getContext(), R.layout.pspdf__loading_view, this);
        progressBar = (ProgressBar) findViewById(R.id.pspdf__loading_progress_bar);

        // A null resource hides the progress bar entirely, NO_RESOURCE_ID keeps the layout's
        // default drawable, and any other id replaces the indeterminate drawable.
        if (progressDrawableResId == null) {
            progressBar.setVisibility(GONE);
        } else if (!progressDrawableResId.equals(PSPDFConfiguration.NO_RESOURCE_ID)) {
            progressBar.setIndeterminateDrawable(AppCompatDrawableManager.get().getDrawable(getContext(), progressDrawableResId));
        }

        Paint colorFilterPaint = new Paint();

        // XOR with 0x00FFFFFF flips the RGB channels but keeps alpha, so 0xFF202020 becomes
        // 0xFFDFDFDF.
        colorFilterPaint.setColor(colorInverting ? (backgroundColor ^ 0x00FFFFFF) : backgroundColor);
        if (grayscale) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            colorFilterPaint.setColorFilter(new ColorMatrixColorFilter(matrix));
        }
        setBackgroundColor(colorFilterPaint.getColor());
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the full size offered by both specs whatever the content, so the view fills the
        // area its parent gives it.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

}
