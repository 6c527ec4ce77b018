/*
 * Draws an ink signature's strokes into a bitmap sized to the view and shows that bitmap as the
 * image, and also acts as a checkable list item. setSignature renders at once, and onLayout
 * renders again whenever the view size differs from the size used last time, which covers a
 * signature set before the view was measured. Checking switches the background between a
 * translucent color and the theme's selectable background.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.widget.Checkable;
import android.widget.ImageView;

import com.box.androidsdk.preview.R;

import java.util.List;

/**
 * A view showing a thumbnail of a signature.
 */
public final class SignatureThumbnailView extends ImageView implements Checkable {

    @NonNull
    private final Paint paint = new Paint();

    @Nullable
    private Bitmap bitmap;

    /**
     * View size at the last render attempt; onLayout compares against it to skip needless renders.
     */
    private int lastWidth, lastHeight;

    @Nullable
    private InkSignature signature;

    private boolean checked = false;

    private int selectedBackgroundRes;
    private int checkedColor;

    public SignatureThumbnailView(@NonNull Context context) {
        super(context);

        final int sidePadding = ViewUtils.dpToPx(context, 16);
        final int topBottomPadding = ViewUtils.dpToPx(context, 4);

        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        setPadding(sidePadding, topBottomPadding, sidePadding, topBottomPadding);

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        // Background used while unchecked, resolved from the theme's selectableItemBackground
        // attribute.
        selectedBackgroundRes = typedValue.resourceId;

        checkedColor = ContextCompat.getColor(context, R.color.pspdf__color_translucent);
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (lastWidth != getWidth() || lastHeight != getHeight()) {
            if (signature != null) {
                renderSignature();
            }
        }
    }

    public final void setSignature(@Nullable InkSignature signature) {
        this.signature = signature;
        renderSignature();
    }

    synchronized private void renderSignature() {
        setImageBitmap(null);
        lastHeight = getHeight();
        lastWidth = getWidth();

        // A zero size means the view is not laid out yet; the size was still recorded above, so
        // onLayout sees a change and retries once the size is real.
        if (this.signature == null || lastHeight <= 0 || lastWidth <= 0) return;

        final int sidePadding = ViewUtils.dpToPx(getContext(), 16);
        final int topBottomPadding = ViewUtils.dpToPx(getContext(), 4);

        // The drawing area is the view minus the same padding set in the constructor.
        final int width = lastWidth - 2 * sidePadding;
        final int height = lastHeight - 2 * topBottomPadding;

        final RectF bbox = this.signature.getBounds();

        // The margin pads the strokes on every side by twice the line width in pixels. Example: a
        // bbox 200 wide with height() -100 and margin 8 gives 216 x 116; in a 300 x 50 area the
        // scale is min(1.39, 0.43) = 0.43, so the bitmap is 93 x 50.
        final float margin = 2 * ViewUtils.dpToPx(getContext(), this.signature.getLineWidth());
        final float bitmapWidth = bbox.width() + (2 * margin);
        final float bitmapHeight = -bbox.height() + (2 * margin);

        // Taking the smaller ratio fits the whole signature while keeping its aspect ratio.
        final float scale = Math.min(width / bitmapWidth, height / bitmapHeight);

        int scaledWidth = (int) (bitmapWidth * scale);
        int scaledHeight = (int) (bitmapHeight * scale);

        // A bitmap of matching size is reused and only cleared.
        if (bitmap == null || bitmap.getWidth() != scaledWidth || bitmap.getHeight() != scaledHeight) {
            bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        }
        bitmap.eraseColor(Color.TRANSPARENT);

        paint.setColor(signature.getInkColor());
        // The stroke width scales with the drawing, so lines keep their proportions in small
        // thumbnails.
        paint.setStrokeWidth(this.signature.getLineWidth() * scale);

        Canvas canvas = new Canvas(bitmap);
        for ( List<PointF> line : signature.getLines() ) {
            Path path = new Path();

            for ( int i = 0 ; i < line.size() ; i++ ) {
                final PointF original = line.get(i);
                final float x = scale * (original.x + margin);
                // Page y grows upward and canvas y grows downward, so y is mirrored against the
                // bitmap height.
                final float y = scaledHeight - margin - (scale * (original.y + margin));

                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    // Quadratic curve using the previous point as control point, ending halfway to the current point
                    final PointF previous = line.get(i - 1);
                    final float previousX = scale * (previous.x + margin);
                    final float previousY = scaledHeight - margin - (scale * (previous.y + margin));
                    // As a result, a line with a single point only moves the path and draws
                    // nothing, and a line's last point itself is never reached.
                    path.quadTo(previousX, previousY, (previousX + x) / 2, (previousY + y) / 2);
                }
            }

            canvas.drawPath(path, paint);
        }

        setImageBitmap(bitmap);
    }

    @Override
    public final void setChecked(boolean checked) {
        this.checked = checked;

        if (isChecked()) {
            // Checked items get the translucent color; unchecked items return to the theme's
            // selectable background.
            setBackgroundColor(checkedColor);
        } else {
            setBackgroundResource(selectedBackgroundRes);
        }
    }

    @Override
    public final boolean isChecked() {
        return checked;
    }

    @Override
    public final void toggle() {
        setChecked(!checked);
    }
}
