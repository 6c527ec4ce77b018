package com.pspdfkit.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.events.EventBus;

/**
 * The views that can be shown over the document one at a time (thumbnail grid, search, outline),
 * and the view modes that say which one is shown.
 */
public final class ViewModes {

    private ViewModes() {
    }

    public enum ViewMode {
        /** Only the document is shown. */
        VIEW_NONE,
        VIEW_THUMBNAIL_GRID,
        VIEW_SEARCH,
        VIEW_OUTLINE
    }

    /**
     * A view shown over the document in a view mode.
     */
    public interface ModeView {

        /**
         * Binds the view to the document it shows, the fragment's configuration and the event bus
         * of the fragment showing the document.
         */
        void setDocument(@NonNull PdfDocument document, @NonNull PSPDFConfiguration configuration, @NonNull EventBus eventBus);

        void show();

        void hide();

        /** Whether the view is shown (or being shown). */
        boolean isDisplayed();

        /** The listener hears when the view is shown or hidden; null for none. */
        void setOnVisibilityChangedListener(@Nullable OnVisibilityChangedListener listener);
    }

    /**
     * Hears when a mode view is shown or hidden.
     */
    public interface OnVisibilityChangedListener {
        void onShow(@NonNull ModeView view);

        void onHide(@NonNull ModeView view);
    }

    /**
     * A mode view laid out over the document: hidden until shown, it tells its listener when it is
     * shown or hidden.
     */
    public abstract static class ModeFrameLayout extends FrameLayout implements ModeView {

        @Nullable private OnVisibilityChangedListener visibilityListener;
        private boolean displayed;

        protected ModeFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
            // Starts INVISIBLE so that the view matches displayed being false; INVISIBLE rather
            // than GONE keeps its place in the layout.
            setVisibility(INVISIBLE);
        }

        @Override
        public void setOnVisibilityChangedListener(@Nullable OnVisibilityChangedListener listener) {
            this.visibilityListener = listener;
        }

        @Override
        public void show() {
            // Showing twice does nothing, so the listener hears onShow only once for each change
            // from hidden to shown.
            if (displayed) {
                return;
            }
            // The flag is set before the listener runs, so isDisplayed is true in onShow and a
            // show() called from it returns at once.
            displayed = true;
            setVisibility(VISIBLE);
            if (visibilityListener != null) {
                visibilityListener.onShow(this);
            }
        }

        @Override
        public void hide() {
            // Hiding a view that is not shown does nothing and does not call onHide.
            if (!displayed) {
                return;
            }
            displayed = false;
            setVisibility(INVISIBLE);
            if (visibilityListener != null) {
                visibilityListener.onHide(this);
            }
        }

        @Override
        public boolean isDisplayed() {
            return displayed;
        }
    }
}
