/*
 * Animates a view's scale to show or hide it, as an RxJava Completable. Each subscription makes
 * the view visible, scales both axes from 0 to 1 for SHOW or from 1 to 0 for HIDE over the given
 * duration, sets the view GONE after a hide, and then completes. A view already at the target
 * scale completes at once without animating.
 */
package com.pspdfkit.framework;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import rx.Completable;
import rx.CompletableSubscriber;

public final class ViewVisibilityAnimator implements Completable.OnSubscribe {
    private final long durationMillis;
    @NonNull
    final View targetView;
    @NonNull
    final int animationType;
    @NonNull
    private final Interpolator decelerateInterpolator = new DecelerateInterpolator();
    @NonNull
    private final Interpolator accelerateInterpolator = new AccelerateInterpolator();

    public ViewVisibilityAnimator(@NonNull View view, @AnimationType int type, long duration) {
        targetView = view;
        animationType = type;
        durationMillis = duration;
    }

    /**
     * Animation type - either SHOW or HIDE.
     */
    @IntDef({AnimationType.HIDE, AnimationType.SHOW})
    public static @interface AnimationType {
        int HIDE = 1, SHOW = 2;
    }

    @Override public final void call(final CompletableSubscriber completableSubscriber) {
        // Made visible first, so a hide still shows the view shrinking.
        targetView.setVisibility(View.VISIBLE);

        final float startScaleValue = animationType == AnimationType.HIDE ? 1f : 0f;
        final float finalScaleValue = animationType == AnimationType.HIDE ? 0f : 1f;

        // Already at the target scale: completes immediately, still applying GONE for a hide so
        // the result matches an animated run.
        if (targetView.getScaleX() == finalScaleValue && targetView.getScaleY() == finalScaleValue) {
            if (animationType == AnimationType.HIDE) {
                targetView.setVisibility(View.GONE);
            }
            completableSubscriber.onCompleted();
            return;
        } else {
            // Otherwise the start scale is forced, so a partly scaled view jumps to the start
            // value before animating.
            targetView.setScaleX(startScaleValue);
            targetView.setScaleY(startScaleValue);
            ViewCompat.animate(targetView)
                    .scaleX(finalScaleValue)
                    .scaleY(finalScaleValue)
                    .setDuration(durationMillis)
                    .setInterpolator(animationType == AnimationType.HIDE ? decelerateInterpolator : accelerateInterpolator)
                    .withEndAction(new Runnable() {
                        @Override public void run() {
                            // Completion is signalled only from the end action, so a chained
                            // Completable such as a show after a hide waits for the animation to
                            // finish.
                            if (animationType == AnimationType.HIDE) {
                                targetView.setVisibility(View.GONE);
                            }
                            completableSubscriber.onCompleted();
                        }
                    });
        }
    }
}
