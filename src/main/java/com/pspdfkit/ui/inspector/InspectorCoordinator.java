/*
 * Adds a full-size touch catcher and then a bottom sheet to the given container, and puts one
 * inspector at a time into the sheet. showInspector swaps the sheet's content and records it as
 * visibleInspector. The sheet's callbacks clear that field on hiding and report shown and hidden
 * inspectors to every registered listener. A down touch on the catcher hides the sheet with
 * animation and reports the inspector as dismissed. The catcher is visible only while the shown
 * inspector is set to cancel on outside touches.
 */
package com.pspdfkit.ui.inspector;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pspdfkit.framework.BottomSheetLayout;
import com.pspdfkit.framework.BottomSheetOpenListener;
import com.pspdfkit.framework.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one {@link PropertyInspector} at a time as a bottom sheet over a container, and tells
 * its listeners when an inspector is shown, hidden or dismissed by a touch outside it.
 */
public final class InspectorCoordinator {

    /** Told when inspectors are shown and hidden. */
    public interface InspectorCoordinatorListener {
        void onInspectorShown(@NonNull PropertyInspector currentlyVisibleInspector);

        void onInspectorHidden(@NonNull PropertyInspector formerlyVisibleInspector);

        void onInspectorDismissed(@NonNull PropertyInspector dismissedInspector);
    }

    @NonNull private final FrameLayout container;
    @NonNull private final List<InspectorCoordinatorListener> listeners = new ArrayList<>();
    @NonNull private final BottomSheetLayout<PropertyInspector> sheet;
    /** Catches touches outside the sheet while an inspector that is cancelled by them is shown. */
    @NonNull private final View outsideTouchCatcher;
    @Nullable private PropertyInspector visibleInspector;

    public InspectorCoordinator(@NonNull FrameLayout container) {
        this.container = container;
        sheet = new BottomSheetLayout<>(container.getContext());
        sheet.setVisibility(View.GONE);
        sheet.setCallback(new BottomSheetLayout.Callback() {
            @Override
            public void onHidden(@NonNull BottomSheetLayout bottomSheetLayout) {
                // The field is read and cleared before listeners run, so an inspector shown from
                // onInspectorHidden stays recorded as visible.
                PropertyInspector hidden = visibleInspector;
                visibleInspector = null;
                outsideTouchCatcher.setVisibility(View.GONE);
                if (hidden != null) {
                    // Listeners are iterated over a copy, so a listener may add another during the
                    // callback without breaking the loop.
                    for (InspectorCoordinatorListener listener : new ArrayList<>(listeners)) {
                        listener.onInspectorHidden(hidden);
                    }
                }
            }

            @Override
            public void onShown(@NonNull BottomSheetLayout bottomSheetLayout) {
                if (visibleInspector != null) {
                    for (InspectorCoordinatorListener listener : new ArrayList<>(listeners)) {
                        listener.onInspectorShown(visibleInspector);
                    }
                }
            }
        });
        outsideTouchCatcher = new View(container.getContext());
        outsideTouchCatcher.setVisibility(View.GONE);
        outsideTouchCatcher.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the down event counts. Returning false leaves the touch unconsumed, so the
                // catcher does not claim the gesture.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && visibleInspector != null) {
                    // The inspector is kept before hiding, in case the sheet's onHidden callback
                    // clears the field before the dismissal is reported.
                    PropertyInspector dismissed = visibleInspector;
                    hideInspector(true);
                    for (InspectorCoordinatorListener listener : new ArrayList<>(listeners)) {
                        listener.onInspectorDismissed(dismissed);
                    }
                }
                return false;
            }
        });
        // The catcher is added first and the sheet second, so the sheet lies above it and takes
        // touches inside its own bounds.
        container.addView(outsideTouchCatcher, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(sheet);
    }

    public void addListener(@NonNull InspectorCoordinatorListener listener) {
        // Duplicates are ignored, so each listener is told once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean isInspectorVisible(@NonNull PropertyInspector inspector) {
        // Compares by reference and is false while nothing is shown.
        return visibleInspector == inspector;
    }

    /** Shows the inspector in place of any other; with animate it slides in. */
    public void showInspector(@NonNull PropertyInspector inspector, boolean animate) {
        // A view can have only one parent, so it is detached from any other group first. If its
        // parent is already the sheet, it is left there.
        if (inspector.getParent() instanceof ViewGroup && inspector.getParent() != sheet) {
            ((ViewGroup) inspector.getParent()).removeView(inspector);
        }
        visibleInspector = inspector;
        sheet.setContentView(inspector);
        outsideTouchCatcher.setVisibility(inspector.isCancelOnTouchOutside() ? View.VISIBLE : View.GONE);
        sheet.setVisibility(View.VISIBLE);
        if (animate) {
            ViewUtils.addOnGlobalLayoutListener(sheet, new BottomSheetOpenListener(sheet));
        }
        sheet.show();
    }

    /** Hides the inspector that is shown; with animate it slides out. */
    public void hideInspector(boolean animate) {
        // With nothing shown this does nothing, so no hidden callback fires.
        if (visibleInspector != null) {
            sheet.hide(animate);
        }
    }
}
