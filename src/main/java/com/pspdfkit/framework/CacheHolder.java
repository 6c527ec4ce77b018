/*
 * Owns the two named tasks used for rendering and metadata work, creating both on construction and
 * shutting both down when the object is finalized.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

/**
 * This is the container for the different caches in use.
 */
public final class CacheHolder {

    @NonNull
    @VisibleForTesting
    final NamedTask renderCache;

    @NonNull
    @VisibleForTesting
    final NamedTask metadataCache;

    CacheHolder() {
        FrameworkRegistry.getCache();
        renderCache = ThreadUtils.newNamedTask("pspdfkit-render");
        FrameworkRegistry.getCache();
        metadataCache = ThreadUtils.newNamedTask("pspdfkit-metadata");
    }

    /**
     * Finalization runs only when the garbage collector reclaims this holder, so the point at
     * which the tasks shut down is not deterministic.
     */
    @Override
    protected final void finalize() throws Throwable {
        renderCache.shutdown();
        metadataCache.shutdown();

        super.finalize();
    }
}
