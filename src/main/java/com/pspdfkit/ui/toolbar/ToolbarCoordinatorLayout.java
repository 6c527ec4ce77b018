package com.pspdfkit.ui.toolbar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.EnumSet;

/**
 * Holds {@link DraggableToolbar}s over the content, each docked at the edge its
 * {@link LayoutParams} name.
 */
public class ToolbarCoordinatorLayout extends FrameLayout {

    public ToolbarCoordinatorLayout(Context context) {
        super(context);
    }

    public ToolbarCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Any other params type fails this check, so addView replaces it through
        // generateLayoutParams and every child carries an anchor.
        return p instanceof LayoutParams;
    }

    @Override
    protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.Anchor.TOP, EnumSet.allOf(LayoutParams.Anchor.class));
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // The given params are dropped, with their size, margins and gravity; such a child starts
        // docked at the top and may move to any edge.
        return new LayoutParams(LayoutParams.Anchor.TOP, EnumSet.allOf(LayoutParams.Anchor.class));
    }

    /**
     * Where a toolbar is docked, where it was docked first, and the edges it may be dragged to.
     */
    public static class LayoutParams extends FrameLayout.LayoutParams {

        /** The edges of the layout a toolbar can be docked at. */
        public enum Anchor {
            TOP, BOTTOM, LEFT, RIGHT
        }

        @NonNull public Anchor anchor;
        @NonNull public final Anchor defaultAnchor;
        @NonNull public final EnumSet<Anchor> allowedAnchors;

        public LayoutParams(@NonNull Anchor anchor, @NonNull EnumSet<Anchor> allowedAnchors) {
            super(MATCH_PARENT, WRAP_CONTENT);
            this.defaultAnchor = anchor;
            // Copied so later changes to the caller's set leave the allowed edges as they are; an
            // empty set is accepted.
            this.allowedAnchors = EnumSet.copyOf(allowedAnchors);
            // Overrides the MATCH_PARENT by WRAP_CONTENT passed to super with the size and gravity
            // of the anchor.
            setAnchor(anchor);
        }

        /** Docks at the edge: the toolbar spans that edge and is as thick as its content. */
        public void setAnchor(@NonNull Anchor anchor) {
            this.anchor = anchor;
            final boolean horizontal = anchor == Anchor.TOP || anchor == Anchor.BOTTOM;
            width = horizontal ? MATCH_PARENT : WRAP_CONTENT;
            height = horizontal ? WRAP_CONTENT : MATCH_PARENT;
            switch (anchor) {
                case BOTTOM:
                    gravity = Gravity.BOTTOM;
                    break;
                case LEFT:
                    gravity = Gravity.LEFT;
                    break;
                case RIGHT:
                    gravity = Gravity.RIGHT;
                    break;
                // Only TOP reaches here, since every other value has its own case.
                default:
                    gravity = Gravity.TOP;
                    break;
            }
        }
    }
}
