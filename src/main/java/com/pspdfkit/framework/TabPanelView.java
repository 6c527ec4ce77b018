package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.LinearLayout;

import com.pspdfkit.configuration.theming.OutlineViewTheme;
import com.pspdfkit.document.PdfDocument;

/**
 * Base for one tab of a panel; each subclass shows some part of a document and reports changes
 * through its callback.
 */
public abstract class TabPanelView<T> extends LinearLayout {

    public interface ValueListener<T> {
        void onValueChanged(@NonNull TabPanelView<T> panelView, @NonNull T newValue);
    }

    /**
     * Subclasses free what they hold here; the panel is not expected to be used afterwards.
     */
    public abstract void release();

    protected TabPanelCallback callback;

    /**
     * Sets panel callback.
     *
     * @param callback A callback to call.
     */
    public void setCallback(final TabPanelCallback callback) {
        // Replaces any earlier callback; null is stored as given, so subclasses check it before
        // calling.
        this.callback = callback;
    }

    /**
     * Sets the document shown by this panel.
     *
     * @param document The document or null.
     */
    public abstract void setDocument(@Nullable final PdfDocument document);

    /**
     * Sets theme for this panel.
     * @param themeConfiguration A theme to use.
     */
    public abstract void setThemeConfiguration(OutlineViewTheme themeConfiguration);

    /**
     * Reloads the shown content, for example after the document or theme changes.
     */
    public abstract void refresh();

    /**
     * Return displayed content title.
     */
    public abstract String getTitle();

    /**
     * Returns tab button id.
     */
    @IdRes
    public abstract int getTabButtonId();

    public interface TabPanelCallback {
        void onChanged();
    }

    /**
     * Tabs stack their content top to bottom.
     */
    public TabPanelView(final Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }

}
