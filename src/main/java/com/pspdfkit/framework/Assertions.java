package com.pspdfkit.framework;

/**
 * Internal consistency checks.
 */
public final class Assertions {

    private Assertions() {
    }

    /**
     * Checks that the framework was set up: the context was handed to the registry.
     */
    public static void check() {
        // Fails early with a clear message instead of on a null context somewhere later.
        if (FrameworkRegistry.getContext() == null) {
            throw new IllegalStateException("PSPDFKit has not been initialized yet!");
        }
    }
}
