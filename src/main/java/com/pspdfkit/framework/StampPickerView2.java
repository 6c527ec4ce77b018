package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.box.androidsdk.preview.R;
import com.pspdfkit.ui.dialog.stamps.StampItem;

import java.util.List;

/**
 * Content view showing either the stamp list or the custom stamp editor below a dialog title bar.
 */
public final class StampPickerView2 extends LinearLayout implements View.OnClickListener {
    @Nullable private final StampPickerListener listener;

    @NonNull private FrameLayout contentContainer;
    @NonNull public DialogTitleView dialog;
    @NonNull public StampPickerView stampListView;
    @NonNull public StampCreatorView customStampEditor;
    @ColorInt private int backgroundColor;
    @NonNull public View currentView;
    private boolean createMode;

    public static final class SlideDirection {
        public static final int LEFT = 1;
        public static final int RIGHT = 2;

        private static final int[] DIRECTIONS = { LEFT, RIGHT };
    }

    public StampPickerView2(Context context, @NonNull final boolean createMode, @Nullable StampPickerListener listener) {
        super(context);

        this.listener = listener;
        this.createMode = createMode;

        // Set view background.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOrientation(VERTICAL);
        backgroundColor = Color.WHITE;
        setBackgroundColor(backgroundColor);

        contentContainer = new FrameLayout(getContext());
        contentContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Create new view dialog title bar view.
        dialog = new DialogTitleView(getContext(), new DialogTitleStyleImpl(getContext()));
        dialog.setBackButtonOnClickListener(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Set the dialog title bar at the top of our wrapper content container.
        addView(dialog, 0);

        customStampEditor = new StampCreatorView(getContext(), new StampCreatorView.OnStampChangedListener() {
            @Override
            public final void onStampChanged(@NonNull final StampItem stampItem) {
                if (StampPickerView2.this.listener != null) {
                    // Edits from the editor are always reported as not custom, while picks from
                    // the list pass the item's own isCustom flag.
                    StampPickerView2.this.listener.onStampSelected(stampItem, false);
                }
            }
        });
        stampListView = new StampPickerView(getContext(), new StampPickerView.OnStampPickedListener() {
            @Override
            public final void onStampPicked(@NonNull final StampItem stampItem) {
                if (StampPickerView2.this.listener != null) {
                    StampPickerView2.this.listener.onStampSelected(stampItem, stampItem.isCustom());
                }
            }
        });

        // Create mode opens straight on the editor; otherwise the list is shown first. Whichever
        // view is chosen becomes currentView, which isCustomStampEditorShown compares against.
        if (createMode) {
            dialog.setTitle(getResources().getString(R.string.pspdf__create_stamp));
            contentContainer.addView(customStampEditor);
            currentView = customStampEditor;
        } else {
            dialog.setTitle(getResources().getString(R.string.pspdf__annotation_type_stamp));
            contentContainer.addView(stampListView);
            currentView = stampListView;
        }

        // Add the content container to the wrapper layout.
        addView(contentContainer, 1);
    }

    public final void setDateSwitchState(final boolean state) {
        customStampEditor.setDateSwitchState(state);
    }

    public final void setTimeSwitchState(final boolean state) {
        customStampEditor.setTimeSwitchState(state);
    }

    /**
     * Sets the items represented by this view.
     *
     * @param items The list of items that should be visible in this view.
     */
    public final void setItems(List<StampItem> items) {
        stampListView.setItems(items);
    }

    /**
     * Get the items used to populate this view.
     */
    public final List<StampItem> getItems() {
        return stampListView.getItems();
    }

    /**
     * Set the {@link com.pspdfkit.ui.dialog.stamps.StampItem} shown in the created stamp preview.
     *
     * @see #getCustomStampAnnotation()
     * @param customStamp The stamp item to be displayed in the custom stamp preview.
     */
    public final void setCustomStampAnnotation(final StampItem customStamp) {
        customStampEditor.setCustomStamp(customStamp);
    }

    /**
     * Gets the {@link com.pspdfkit.ui.dialog.stamps.StampItem} shown in the created stamp preview.
     *
     * @see #setCustomStampAnnotation(StampItem)
     */
    public final StampItem getCustomStampAnnotation() {
        return customStampEditor.getCustomStamp();
    }

    /**
     * Gets the current state of the date switch.
     *
     * @return <code>true</code> if the switch is on, <code>false</code> if it is off.
     */
    public final boolean getDateSwitchState() {
        return customStampEditor.getDateSwitchState();
    }

    public final boolean getTimeSwitchState() {
        return customStampEditor.getTimeSwitchState();
    }

    /**
     * Starts an out animation on the specified view.
     *
     * @param view The view to animate.
     * @param slideDirection The slide direction
     */
    public final void animateOutView(@NonNull final View view, @NonNull final int slideDirection) {
        // Cancel a possibly running animation of the view.
        view.animate().cancel();

        // Interpolator and duration are set on the same ViewCompat animator that the later
        // translation, alpha and end action calls extend, so all of them share 200 ms
        // deceleration.
        ViewCompat.animate(view)
                  .setInterpolator(new DecelerateInterpolator())
                  .setDuration(200);
        // Animate out the view by moving it from the center towards the right/left of the view.
        int slideDistance = (getWidth() / 2);
        view.setTranslationX(0);
        // LEFT moves the view toward positive X and RIGHT toward negative X; animateInView starts
        // from the opposite side, so an in and out pair with the same direction slide together.
        ViewCompat.animate(view).translationX(slideDirection == SlideDirection.LEFT ? slideDistance : -slideDistance);
        view.setAlpha(1);
        ViewCompat.animate(view).alpha(0);
        // The view is only detached once the fade ends, so it stays visible during the slide; a
        // cancel before then skips this removal.
        ViewCompat.animate(view).withEndAction(new Runnable() {
            @Override
            public final void run() {
                view.setVisibility(GONE);
                contentContainer.removeView(view);
            }
        });
    }

    /**
     * Starts an in animation on the specified view.
     *
     * @param view The view to animate.
     * @param slideDirection The slide direction
     */
    public final void animateInView(@NonNull final View view, @NonNull final int slideDirection) {
        // Cancel a possibly running animation of the view.
        view.animate().cancel();
        // Add the view to the current hierarchy.
        if (view.getParent() == null) {
            contentContainer.addView(view);
        }
        view.setVisibility(VISIBLE);

        ViewCompat.animate(view)
                  .setInterpolator(new DecelerateInterpolator())
                  .setDuration(200);
        // Animate in the current view by moving it from the right/left to the center of the view.
        int slideDistance = (getWidth() / 2);
        // Start position is set before the animation runs so the view does not flash at the center
        // for a frame.
        view.setTranslationX(slideDirection == SlideDirection.LEFT ? -slideDistance : slideDistance);
        ViewCompat.animate(view).translationX(0);
        view.setAlpha(0);
        ViewCompat.animate(view).alpha(1);
    }

    public final boolean isCustomStampEditorShown() {
        return currentView == customStampEditor;
    }

    private boolean fullscreen = false;

    /**
     * Sets the mode for fullscreen.
     *
     * @param fullscreen <code>true</code>, if we want fullscreen mode, otherwise <code>false</code>.
     */
    public final void setFullscreen(final boolean fullscreen) {
        this.fullscreen = fullscreen;
        dialog.setFullscreen(fullscreen, false);
        // Outside fullscreen the title bar needs no system inset, so any inset stored by
        // fitSystemWindows is reset.
        if (!fullscreen) {
            dialog.setTopInset(0);
        }
        if (fullscreen) {
            // Fullscreen uses a plain background without rounded corners.
            dialog.setRoundedCornersRadius(0f);
            setBackgroundColor(backgroundColor);
        } else {
            final float normalCornerRadius = ViewUtils.dpToPx(getContext(), 2);
            final float highCornerRadius = ViewUtils.dpToPx(getContext(), 4);
            dialog.setRoundedCornersRadius(normalCornerRadius);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            // Corner radii run clockwise from top left in x/y pairs: top corners get 4 dp, bottom
            // corners 2 dp.
            drawable.setCornerRadii(new float[]{highCornerRadius, highCornerRadius, highCornerRadius, highCornerRadius, normalCornerRadius, normalCornerRadius, normalCornerRadius, normalCornerRadius});
            drawable.setColor(backgroundColor);
            ViewUtils.setBackground(this, drawable);
        }
    }

    @Override
    protected final boolean fitSystemWindows(final Rect insets) {
        // The top inset is only applied in fullscreen, when the view reaches under the status bar.
        if (fullscreen) {
            dialog.setTopInset(insets.top);
        }
        return super.fitSystemWindows(insets);
    }

    @Override
    public final boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        // Back is always consumed, including ACTION_UP and when no listener is set, so it never
        // reaches the parent; only ACTION_DOWN notifies, so one press gives one callback.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && listener != null) {
                listener.onBackPressed();
                return true;
            }
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public final void onClick(View view) {
        // The title's back button is the only view this listener is registered on, but the check
        // keeps other clicks from acting as back.
        if (view == dialog.getBackButton() && listener != null) {
            listener.onBackPressed();
        }
    }

    public interface StampPickerListener {
        /**
         * Called when a stamp annotation is selected.
         */
        void onStampSelected(@NonNull StampItem item, boolean isCustomStamp);

        /**
         * Called when we press the back button.
         */
        void onBackPressed();
    }
}
