/*
 * Static holder of the shared framework objects: threading helpers, the annotation configuration
 * checker, the document state, the page cache, the analytics dispatcher and the application
 * context. setContext must run before ensureInitialized passes. reset tears these down and clears
 * the context, after which setContext is needed again.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.analytics.AnalyticsEventListener;

public final class FrameworkRegistry {

    @NonNull static ThreadUtils cache = new ThreadUtils();
    @NonNull static AnnotationConfigChecker settings = new AnnotationConfigChecker();
    @NonNull static DocumentState documentState = new DocumentState();
    @Nullable static Context context;

    /**
     * Created on first use. Synchronized on the class lock, like reset, so a concurrent reset
     * cannot interleave with the creation.
     */
    @NonNull
    public static synchronized PageCache getManager() {
        if (manager == null) {
            manager = new PageCache();
        }
        return manager;
    }

    @NonNull
    public static ThreadUtils getCache() {
        return cache;
    }

    @NonNull
    public static AnnotationConfigChecker getSettings() {
        return settings;
    }

    /** The licensed features; the licence checker answers for them. */
    @NonNull
    public static AnnotationConfigChecker getFeatures() {
        return settings;
    }

    @NonNull
    public static ThreadUtils getThreading() {
        return cache;
    }

    /** Throws unless {@link com.pspdfkit.PSPDFKit#initialize} has been called. */
    public static void ensureInitialized() {
        if (context == null) {
            throw new IllegalStateException("The viewer has not been initialized yet: call PSPDFKit.initialize first.");
        }
    }

    @NonNull
    public static DocumentState getDocumentState() {
        return documentState;
    }

    @NonNull
    public static AnalyticsDispatcher getAnalyticsDispatcher() {
        return analyticsDispatcher;
    }

    public static void setContext(@NonNull Context context) {
        // Keeps only the application context, so an Activity passed in is not held by this static
        // field.
        FrameworkRegistry.context = context.getApplicationContext();
    }

    @Nullable
    public static Context getContext() {
        return context;
    }

    @Nullable static PageCache manager = null;
    @NonNull static AnalyticsDispatcher analyticsDispatcher = new AnalyticsDispatcher();

    /**
     * Unsubscribes and removes every analytics client; the ConcurrentHashMap key iterator
     * tolerates the removals. The page cache is shrunk to zero before it is dropped, and a fresh
     * DocumentState replaces the old one. The dispatcher itself and the threading helpers are
     * kept.
     */
    public static synchronized void reset() {
        AnalyticsDispatcher dispatcher = analyticsDispatcher;
        for (AnalyticsEventListener client : dispatcher.clientSubscriptions.keySet()) {
            dispatcher.removeClient(client);
        }
        settings.reset();
        if (manager != null) {
            manager.setCacheSize(0);
            manager = null;
        }
        documentState = new DocumentState();
        context = null;
    }
}
