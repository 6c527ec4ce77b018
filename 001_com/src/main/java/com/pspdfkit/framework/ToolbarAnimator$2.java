package com.pspdfkit.framework;

/**
 * End action for showing; onEnd is called before onShown.
 */
final class ToolbarAnimator$2 implements Runnable {
    final ToolbarAnimator this$0;

    ToolbarAnimator$2(ToolbarAnimator toolbaranimator) {
        this$0 = toolbaranimator;
    }

    @Override
    public final void run() {
        this$0.callbacks.onEnd();
        this$0.callbacks.onShown();
    }
}
