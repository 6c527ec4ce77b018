/*
 * Inflates a grid item layout into this FrameLayout and keeps references to its label, icon and
 * icon-background views. The setters write straight to those views. The constructor also gives the
 * item a weighted LinearLayout size.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.box.androidsdk.preview.R;

/**
 * Grid list item showing a label, an icon and a background behind the icon.
 */
public final class GridListItemView extends FrameLayout {

    @NonNull private TextView label;
    @NonNull private ImageView icon;
    @NonNull private View iconBackground;

    public GridListItemView(Context context) {
        super(context);

        // With attachToRoot set to true, the layout is added as a child and the returned view is
        // this item, so the lookups below search the new children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.pspdf__grid_list_item, this, true);

        label = (TextView) view.findViewById(R.id.pspdf__label);
        icon = (ImageView) view.findViewById(R.id.pspdf__icon);
        iconBackground = view.findViewById(R.id.pspdf_icon_background);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A weight of 1 makes sibling items in a parent LinearLayout split the leftover space
        // equally.
        params.weight = 1f;
        setLayoutParams(params);
    }

    public final void setLabel(@NonNull String text) {
        label.setText(text);
    }

    public final void setIcon(@NonNull Drawable drawable) {
        icon.setImageDrawable(drawable);
    }

    @Override
    public final void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // An alpha of 255 is opaque and 128 is about half, which dims a disabled icon. setIcon
        // must run first, or getDrawable returns null here.
        icon.getDrawable().setAlpha(enabled ? 255 : 128);
    }

    public final void setIconBackground(@Nullable Drawable iconBackgroundDrawable) {
        iconBackground.setBackground(iconBackgroundDrawable);
    }

    public final void setIconPadding(int padding) {
        icon.setPadding(padding, padding, padding, padding);
    }
}
