/*
 * Holds the colors and pixel sizes for a dialog title bar and hands them out through the
 * DialogTitleStyle getters. The public constructor fills every field once, from the context's
 * theme and dimension resources. Most fields are public and can be changed afterwards, and the
 * getters then return the new values.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

import com.box.androidsdk.preview.R;

public class DialogTitleStyleImpl implements DialogTitleView.DialogTitleStyle {
    @ColorInt public int backgroundColor;
    @ColorInt public int textColor;
    @ColorInt public int iconColor;
    /**
     * Unlike the other fields, this one is protected, so only subclasses and classes in this
     * package can change it.
     */
    protected int titleTextSize;
    public int titleHeight;
    public int titlePadding;
    public int cornerRadius;

    @Override
    @ColorInt
    public final int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    @ColorInt
    public final int getTextColor() {
        return textColor;
    }

    @Override
    @ColorInt
    public final int getIconColor() {
        return iconColor;
    }

    @Override
    public final int getTitleTextSize() {
        return titleTextSize;
    }

    @Override
    public final int getTitleHeight() {
        return titleHeight;
    }

    @Override
    public final int getTitlePadding() {
        return titlePadding;
    }

    @Override
    public final int getCornerRadius() {
        return cornerRadius;
    }

    /**
     * Leaves every color and size at zero; it can only be called from inside this class.
     */
    private DialogTitleStyleImpl() {
    }

    /**
     * Creates the default dialog title style from the context's theme and dimensions.
     */
    public DialogTitleStyleImpl(@NonNull Context context) {
        backgroundColor = ViewUtils.resolveColor(context, R.attr.colorPrimary, R.color.pspdf__color);
        // Text and icon stay white whatever the theme color resolves to.
        textColor = Color.WHITE;
        iconColor = Color.WHITE;

        // getDimensionPixelSize turns each dimension resource into a whole number of pixels for
        // the current screen density.
        titleHeight = context.getResources().getDimensionPixelSize(R.dimen.pspdf__dialog_title_height);
        titleTextSize = context.getResources().getDimensionPixelSize(R.dimen.pspdf__dialog_title_text_size);
        titlePadding = context.getResources().getDimensionPixelSize(R.dimen.pspdf__dialog_title_padding);
        cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.pspdf__dialog_corner_radius);
    }
}
