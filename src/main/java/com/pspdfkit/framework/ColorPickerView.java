/*
 * Shows one child View per colour, in the same order as the colours array, with a background that
 * updateBlocks rebuilds as an oval GradientDrawable. A click on a block selects its colour and
 * then notifies the listener. onMeasure and onLayout both rely on columns() to arrange equal
 * square blocks in a grid. The grid has a spacing margin before every block and after the last
 * one.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.pspdfkit.ui.inspector.InspectorItem;

/**
 * Colour blocks to pick a colour from: in one row (to be scrolled by its parent) or wrapped into
 * as many rows as the width needs. The selected block can be marked with a ring.
 */
public final class ColorPickerView extends ViewGroup implements InspectorItem {

    /** Told when the user picks a colour. */
    public interface OnColorPickedListener {
        void onColorPicked(@NonNull ColorPickerView view, @ColorInt int color);
    }

    @NonNull private final int[] colors;
    private final boolean singleRow;
    private final int spacing;
    private int blockWidth;
    @ColorInt private int selectedColor;
    private boolean showSelectionIndicator;
    @Nullable private OnColorPickedListener listener;

    public ColorPickerView(@NonNull Context context, @NonNull int[] colors, boolean singleRow) {
        // With no explicit selection, the first colour is selected, or 0 when the array is empty.
        this(context, colors, colors.length > 0 ? colors[0] : 0, singleRow);
    }

    public ColorPickerView(@NonNull Context context, @NonNull int[] colors, @ColorInt int selectedColor, boolean singleRow) {
        super(context);
        this.colors = colors;
        this.singleRow = singleRow;
        this.selectedColor = selectedColor;
        this.spacing = ViewUtils.dpToPx(context, 8);
        this.blockWidth = ViewUtils.dpToPx(context, 40);
        for (final int color : colors) {
            View block = new View(context);
            // The description is the ARGB value in hex; for example, 0xFFFF0000 becomes
            // "#FFFF0000".
            block.setContentDescription(String.format("#%08X", color));
            block.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection is updated before the listener runs, so the view already shows the
                    // picked colour.
                    setSelectedColor(color);
                    if (listener != null) {
                        listener.onColorPicked(ColorPickerView.this, color);
                    }
                }
            });
            // Child index equals colour index, which updateBlocks relies on through getChildAt(i).
            addView(block);
        }
        updateBlocks();
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    public void setOnColorPickedListener(@Nullable OnColorPickedListener listener) {
        this.listener = listener;
    }

    public void setSelectedColor(@ColorInt int color) {
        selectedColor = color;
        updateBlocks();
    }

    public void setShowSelectionIndicator(boolean showSelectionIndicator) {
        this.showSelectionIndicator = showSelectionIndicator;
        updateBlocks();
    }

    /** Sets the width (and height) of each block, in pixels. */
    public void setBlockWidthDimension(int blockWidth) {
        // Only a real change triggers a new layout; backgrounds need no rebuild because they
        // stretch to the block size.
        if (this.blockWidth != blockWidth) {
            this.blockWidth = blockWidth;
            requestLayout();
        }
    }

    private void updateBlocks() {
        int ring = ViewUtils.dpToPx(getContext(), 3);
        for (int i = 0; i < colors.length; i++) {
            GradientDrawable block = new GradientDrawable();
            block.setShape(GradientDrawable.OVAL);
            block.setColor(colors[i]);
            // The ring only appears when the indicator is shown. Otherwise every block, the
            // selected one included, gets a thin 1 px outline.
            boolean selected = showSelectionIndicator && colors[i] == selectedColor;
            block.setStroke(selected ? ring : 1, selected ? ColorUtils.getContrastColor(getContext(), colors[i]) : 0x33000000);
            // The selected state follows the selected colour even when no ring is drawn. Duplicate
            // colours are all marked.
            getChildAt(i).setSelected(colors[i] == selectedColor);
            ViewUtils.setBackground(getChildAt(i), block);
        }
    }

    /**
     * For example, a width of 400 px with 16 px spacing and 80 px blocks gives (400 - 16) / 96 = 4
     * columns. At least one column is always returned so the division in layout cannot fail.
     */
    private int columns(int width) {
        if (singleRow || width <= 0) {
            return Math.max(colors.length, 1);
        }
        return Math.max(1, (width - spacing) / (blockWidth + spacing));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childSpec = MeasureSpec.makeMeasureSpec(blockWidth, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childSpec, childSpec);
        }
        // Width needed to fit all blocks in a single row, margins included.
        int fullWidth = spacing + colors.length * (blockWidth + spacing);
        // A single row ignores the width spec so a scrolling parent can show the overflow.
        int width = singleRow ? fullWidth : resolveSize(fullWidth, widthMeasureSpec);
        int columns = columns(width);
        // Ceiling division: 10 colours in 4 columns need 3 rows.
        int rows = colors.length == 0 ? 0 : (colors.length + columns - 1) / columns;
        setMeasuredDimension(width, resolveSize(spacing + rows * (blockWidth + spacing), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Columns are recomputed from the final width, so the layout matches the measurement when
        // the parent grants the measured width.
        int columns = columns(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            int left = spacing + (i % columns) * (blockWidth + spacing);
            int top = spacing + (i / columns) * (blockWidth + spacing);
            getChildAt(i).layout(left, top, left + blockWidth, top + blockWidth);
        }
    }
}
