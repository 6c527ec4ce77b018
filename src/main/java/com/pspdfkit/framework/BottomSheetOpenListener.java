/*
 * Starts the bottom sheet's slide-in animation by calling its animator's slideIn whenever a global
 * layout pass occurs.
 */
package com.pspdfkit.framework;

import android.view.ViewTreeObserver;

public final class BottomSheetOpenListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final BottomSheetLayout sheet;

    public BottomSheetOpenListener(BottomSheetLayout sheet) {
        this.sheet = sheet;
    }

    @Override
    public void onGlobalLayout() {
        sheet.animator.slideIn();
    }
}
