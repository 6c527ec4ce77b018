package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;

import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;

/**
 * This view is used to host the modes that restrict the user input to
 * a single page. It's also used to host any view-based mode handlers.
 */
@SuppressLint("ViewConstructor")
public final class ModeContainerView extends View implements PageElement {

    /**
     * The handler for the currently active mode.
     */
    @Nullable
    public SpecialModeHandler2 modeHandler;

    /**
     * The event bus that will be used to post events.
     */
    @NonNull
    public EventBus eventBus;

    /**
     * The view holder for the view-based modes.
     */
    @Nullable
    public SpecialModeHandler2 viewHolderModeHandler;

    /**
     * Class constructor.
     *
     * @param context  The context to fetch the display metrics from and make this a part of.
     * @param eventBus The event bus used to post events.
     */
    public ModeContainerView(@NonNull Context context, @NonNull EventBus eventBus) {
        super(context);
        this.eventBus = eventBus;
    }

    /**
     * Ends the current mode, updating the handlers first if the mode handler asks for it.
     */
    public final void finishCurrentMode() {
        // Does nothing when no mode is active. The mode handler is always cleared afterwards,
        // whatever activate returns.
        if (modeHandler != null) {
            // A true result from activate means the handlers need the current matrix, so they are
            // updated before the handler is dropped.
            if (modeHandler.activate()) {
                updateHandlers();
            }
            modeHandler = null;
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (modeHandler != null) {
            modeHandler.draw(canvas);
        }
        if (viewHolderModeHandler != null) {
            viewHolderModeHandler.draw(canvas);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed only when an active mode handler handles them. The view-holder
        // handler never receives touches here.
        if (modeHandler != null && modeHandler.onTouchEvent(event)) {
            return true;
        }
        return false;
    }

    @Override
    public final void release() {
        // Only the mode handler is deactivated. The view-holder handler is kept.
        if (modeHandler != null) {
            modeHandler.deactivate();
            modeHandler = null;
        }
    }

    public final void updateHandlers() {
        if (modeHandler != null) {
            // Both handlers get the current PDF-to-view matrix of the parent layout, then the view
            // is invalidated so they redraw with it.
            modeHandler.onMatrixChanged(getParentView().getPdfToViewTransformation(null));
        }
        if (viewHolderModeHandler != null) {
            viewHolderModeHandler.onMatrixChanged(getParentView().getPdfToViewTransformation(null));
        }
        ViewUtils.invalidate(this);
    }

    public final PageLayout getParentView() {
        // Assumes this view is attached to a PageLayout. Calls made while detached or under
        // another parent cannot return one.
        return (PageLayout) getParent();
    }

    @Nullable
    public final SpecialModeHandler2 getCurrentModeHandler() {
        return modeHandler;
    }

    public final void setPageModeHandlerViewHolder(@Nullable SpecialModeHandler2 specialModeHandler) {
        this.viewHolderModeHandler = specialModeHandler;
    }
}
