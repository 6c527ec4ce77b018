/*
 * Moves one view through a show, hide or slide change as an RxJava Completable source, so callers
 * can chain the change and learn when it ends. VISIBLE and GONE are applied at once and complete
 * the subscriber on the spot. Every other value sets a start translation and alpha, then runs a
 * 200 ms decelerating ViewCompat animation to an end translation and alpha, and completes the
 * subscriber from the animation's end action.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import rx.Completable;
import rx.CompletableSubscriber;

public final class FadeAnimation implements Completable.OnSubscribe {
    /**
     * States that the fade animation code can use.
     */
    public static final class Transition {
        /**
         * Plain int codes that call compares by value; only VISIBLE and GONE skip the animation.
         */
        public static final int VISIBLE = 1;
        public static final int GONE = 2;
        public static final int FADE_IN = 3;
        public static final int FADE_OUT = 4;
        public static final int SLIDE_IN = 5;
        public static final int SLIDE_OUT = 6;

        /**
         * Returns a clone, so callers cannot change the shared array.
         */
        public static int[] values() {
            return ALL_TRANSITIONS.clone();
        }

        private static final int[] ALL_TRANSITIONS = new int[] {
            VISIBLE,
            GONE,
            FADE_IN,
            FADE_OUT,
            SLIDE_IN,
            SLIDE_OUT
        };
    }

    /**
     * The view to animate.
     */
    @NonNull
    final View view;

    @NonNull
    private final int transition;

    @NonNull
    private final Interpolator interpolator = new DecelerateInterpolator();
    private final long duration;
    /**
     * Horizontal offset in pixels. It is the positive start for FADE_IN, the negated start for
     * FADE_OUT, the negated end for SLIDE_IN and the positive end for SLIDE_OUT.
     */
    private final float slideDistance;

    public FadeAnimation(View view, @NonNull int transition, @NonNull float slideDistance) {
        this.view = view;
        this.transition = transition;
        this.duration = 200;
        this.slideDistance = slideDistance;
    }

    @Override
    public final void call(final CompletableSubscriber subscriber) {
        if (transition == FadeAnimation.Transition.VISIBLE) {
            view.setVisibility(View.VISIBLE);
            view.setTranslationX(0);
            view.setAlpha(1.0f);
            subscriber.onCompleted();
            return;
        } else if (transition == FadeAnimation.Transition.GONE) {
            view.setVisibility(View.GONE);
            subscriber.onCompleted();
            return;
        }

        // Animate the view.
        float startTranslationX = 0.0f;
        float startAlpha = 1.0f;
        // Start state: with slideDistance 100, FADE_IN jumps to x=100 with alpha 0 and FADE_OUT to
        // x=-100 with alpha 0; every other code starts at x=0 with alpha 1.
        switch (transition) {
            case Transition.FADE_IN:
                startTranslationX = slideDistance;
                startAlpha = 0;
                break;
            case Transition.FADE_OUT:
                startTranslationX = -slideDistance;
                startAlpha = 0;
                break;
        }
        view.setTranslationX(startTranslationX);
        view.setAlpha(startAlpha);
        float translationX = 0.0f;
        float alpha = 1.0f;
        // End state: SLIDE_IN heads to x=-100 and SLIDE_OUT to x=100, both at alpha 0; the fade
        // codes end at x=0 with alpha 1.
        switch (transition) {
            case Transition.SLIDE_IN:
                translationX = -slideDistance;
                alpha = 0;
                break;
            case Transition.SLIDE_OUT:
                translationX = slideDistance;
                alpha = 0;
                break;
        }
        // Fade codes are made visible before they animate; any other animated code, including an
        // unknown one, leaves the view GONE when the animation ends.
        final boolean fades = transition == Transition.FADE_OUT || transition == Transition.FADE_IN;
        if (fades) {
            view.setVisibility(View.VISIBLE);
        }
        // The subscriber is completed only from the end action, after the final visibility has
        // been set.
        ViewCompat.animate(view).translationX(translationX).alpha(alpha).setInterpolator(interpolator).setDuration(duration)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (!fades)
                            view.setVisibility(View.GONE);
                        subscriber.onCompleted();
                    }
                });
    }
}
