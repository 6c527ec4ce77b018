/*
 * Animates a BottomSheetLayout and reports through AnimationCallbacks. Each public animation first
 * cancels what is running, both the view's property animation and the int animator. It then calls
 * onPrepare and reports onEnd when it finishes; slideOut and slideIn follow that with onHidden or
 * onShown. animateValues only feeds animated ints to onUpdate, while the slide methods move the
 * view itself through translationY.
 */
package com.pspdfkit.framework;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

final class ToolbarAnimator {

    @NonNull
    final BottomSheetLayout view;
    @NonNull
    final AnimationCallbacks callbacks;
    /**
     * Null until the first animateValues call; kept only so a later call can cancel it.
     */
    @Nullable
    private ValueAnimator animator;

    public interface AnimationCallbacks {

        void onPrepare();

        void onUpdate(int value);

        void onHidden();

        void onShown();

        void onEnd();
    }

    public ToolbarAnimator(@NonNull final BottomSheetLayout view, @NonNull final AnimationCallbacks callbacks) {
        this.view = view;
        this.callbacks = callbacks;
    }

    public final void cancelAnimations() {
        // A cancelled animateValues still calls onEnd, since ValueAnimator.cancel also fires
        // onAnimationEnd. A cancelled slide skips its end action, and with it onEnd, onHidden or
        // onShown.
        view.animate().cancel();
        if (animator != null) {
            animator.cancel();
        }
    }

    public final void animateValues(final int... values) {
        cancelAnimations();
        callbacks.onPrepare();
        // The values are keyframes: animateValues(0, 300) sends 0 up to 300 to onUpdate over 200
        // ms, and the overshoot can briefly pass 300 before settling.
        animator = ValueAnimator.ofInt(values);
        animator.setInterpolator(new OvershootInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                callbacks.onUpdate((int)valueAnimator.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(final Animator animator) {
                callbacks.onEnd();
            }
        });
        animator.setDuration(200L);
        animator.start();
    }

    public final void slideView(final int startVisibleHeight, final int endVisibleHeight, @Nullable final Runnable endAction) {
        cancelAnimations();
        callbacks.onPrepare();
        // Example with a height of 400: a start of 100 begins 300 down and rises to 0; otherwise
        // an end of 150 moves the view from 0 down to 250. If the view is no taller than either
        // height, its translation is left as it is.
        if (view.getHeight() > startVisibleHeight) {
            view.setTranslationY((float)(view.getHeight() - startVisibleHeight));
            view.animate().setInterpolator(new DecelerateInterpolator()).translationY(0.0f);
            if (endAction != null) {
                ViewCompat.animate(view).withEndAction(endAction);
            }
        }
        else if (view.getHeight() > endVisibleHeight) {
            view.setTranslationY(0.0f);
            view.animate().setInterpolator(new DecelerateInterpolator()).translationY((float)(view.getHeight() - endVisibleHeight));
        }
        ViewCompat.animate(view).withEndAction(new Runnable() {
            @Override
            public final void run() {
                callbacks.onEnd();
                if (endAction != null) {
                    endAction.run();
                }
            }
        });
    }

    /** Slides the view down out of sight. */
    public final void slideOut() {
        cancelAnimations();
        callbacks.onPrepare();
        view.animate().setInterpolator(new DecelerateInterpolator()).translationY((float) view.getHeight())
                .withEndAction(new Runnable() {
                    @Override
                    public final void run() {
                        callbacks.onEnd();
                        callbacks.onHidden();
                    }
                });
    }

    /** Slides the view up from below into sight. */
    public final void slideIn() {
        cancelAnimations();
        callbacks.onPrepare();
        // Set before animating so the slide always starts fully below, whatever the current
        // translation.
        view.setTranslationY((float) view.getHeight());
        view.animate().setInterpolator(new DecelerateInterpolator()).translationY(0.0f)
                .withEndAction(new Runnable() {
                    @Override
                    public final void run() {
                        callbacks.onEnd();
                        callbacks.onShown();
                    }
                });
    }
}
