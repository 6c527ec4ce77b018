package com.pspdfkit.framework;

/**
 * End action for hiding; onEnd is called before onHidden.
 */
final class ToolbarAnimator$1 implements Runnable {
    final ToolbarAnimator this$0;

    ToolbarAnimator$1(ToolbarAnimator toolbaranimator) {
        this$0 = toolbaranimator;
    }

    @Override
    public final void run() {
        this$0.callbacks.onEnd();
        this$0.callbacks.onHidden();
    }
}
