package com.pspdfkit.framework;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers.
 */
public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    /**
     * Returns the soft input mode of the activity window behind the context, or null when the
     * context has no activity.
     */
    @Nullable
    public static Integer getSoftInputMode(@NonNull Context context) {
        Activity activity = getActivity(context);
        return activity == null ? null : activity.getWindow().getAttributes().softInputMode;
    }

    /**
     * Sets the soft input mode of the activity window behind the context and returns the mode
     * it had before, to be passed back here to restore it; null when the context has no activity.
     */
    @Nullable
    public static Integer setSoftInputMode(@NonNull Context context, int mode) {
        Activity activity = getActivity(context);
        if (activity == null) {
            return null;
        }
        // Read before the new mode is set, so the caller can restore it later.
        int previous = activity.getWindow().getAttributes().softInputMode;
        activity.getWindow().setSoftInputMode(mode);
        return previous;
    }

    /** Told when the soft keyboard shows or hides. */
    public interface KeyboardVisibilityListener {
        void onKeyboardVisibilityChanged(boolean visible);
    }

    /** A listener added with {@link #addKeyboardVisibilityListener}; removing it stops the calls. */
    public static final class KeyboardListenerHandle {
        @NonNull private final View view;
        @NonNull private final ViewTreeObserver.OnGlobalLayoutListener layoutListener;

        KeyboardListenerHandle(@NonNull View view, @NonNull ViewTreeObserver.OnGlobalLayoutListener layoutListener) {
            this.view = view;
            this.layoutListener = layoutListener;
        }

        public void remove() {
            // The root is looked up again here, so the view must still be in the window whose
            // observer received the listener.
            view.getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * Tells the listener whenever the keyboard shows or hides: the keyboard counts as shown while
     * it covers more than a quarter of the window.
     */
    @NonNull
    public static KeyboardListenerHandle addKeyboardVisibilityListener(@NonNull final View view,
                                                                       @NonNull final KeyboardVisibilityListener listener) {
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // Null until the first layout, so the first layout always reports the current state.
            private Boolean visible;

            @Override
            public void onGlobalLayout() {
                View root = view.getRootView();
                Rect frame = new Rect();
                root.getWindowVisibleDisplayFrame(frame);
                // A hidden height over a quarter of the root counts as shown. For example, a 2000
                // px root with a 1400 px visible frame leaves 600 px, which is above 500.
                boolean nowVisible = root.getHeight() - frame.height() > root.getHeight() / 4;
                if (visible == null || visible != nowVisible) {
                    visible = nowVisible;
                    listener.onKeyboardVisibilityChanged(nowVisible);
                }
            }
        };
        view.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        return new KeyboardListenerHandle(view, layoutListener);
    }

    /** Shows the keyboard for the view; the listener, if any, hears whether it is shown. */
    public static void showKeyboard(@NonNull View view, @Nullable final KeyboardVisibilityListener listener) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager == null) {
            return;
        }
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT, listener == null ? null
                : new ResultReceiver(new Handler(Looper.getMainLooper())) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        // Both "shown" result codes count as visible; every other code counts as
                        // hidden.
                        listener.onKeyboardVisibilityChanged(resultCode == InputMethodManager.RESULT_SHOWN
                                || resultCode == InputMethodManager.RESULT_UNCHANGED_SHOWN);
                    }
                });
    }

    public static void hideKeyboard(@NonNull View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Nullable
    private static Activity getActivity(@Nullable Context context) {
        // An Activity is itself a ContextWrapper, so it is checked before unwrapping. A context
        // that is not a wrapper ends the search with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
