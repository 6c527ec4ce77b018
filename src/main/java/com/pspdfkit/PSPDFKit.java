package com.pspdfkit;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.DocumentSource;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.AnnotationProvider;
import com.pspdfkit.framework.DocumentLoader;
import com.pspdfkit.framework.FrameworkRegistry;

import java.io.IOException;
import java.util.Collections;

/**
 * Entry point of the PDF viewer: set up once with {@link #initialize(Context)} before documents
 * are opened.
 */
public final class PSPDFKit {

    private PSPDFKit() {
    }

    /**
     * Sets the viewer up for the application of the given context. Calling it again has no
     * further effect.
     */
    public static synchronized void initialize(@NonNull Context context) {
        // The check and the set run under the class lock, so two concurrent first calls still keep
        // a single context.
        if (FrameworkRegistry.getContext() == null) {
            FrameworkRegistry.setContext(context);
        }
    }

    public static boolean isInitialized() {
        return FrameworkRegistry.getContext() != null;
    }

    /**
     * Whether documents can be opened from the Uri: local files, assets and content providers.
     */
    public static boolean isOpenableUri(@NonNull Context context, @NonNull Uri uri) {
        String scheme = uri.getScheme();
        // A Uri without a scheme is treated as a local path and counts as openable.
        return scheme == null || ContentResolver.SCHEME_FILE.equals(scheme) || ContentResolver.SCHEME_CONTENT.equals(scheme)
                || ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme);
    }

    /**
     * Opens the document at the Uri on the calling thread.
     *
     * @throws IOException when the Uri cannot be opened.
     */
    @NonNull
    public static PdfDocument openDocument(@NonNull Context context, @NonNull Uri uri, @Nullable String password) throws IOException {
        try {
            // This blocks the calling thread until the whole load finishes.
            AnnotationProvider provider = DocumentLoader
                    .loadDocuments(context, Collections.singletonList(new DocumentSource(uri, password, null)))
                    .toBlocking()
                    .value();
            return PdfDocument.wrap(provider);
        } catch (RuntimeException e) {
            // The blocking call wraps checked exceptions from the load.
            if (e.getCause() instanceof IOException) {
                // The IOException cause is rethrown itself, so callers catch the declared type
                // rather than the wrapper. Other runtime failures pass up unchanged.
                throw (IOException) e.getCause();
            }
            throw e;
        }
    }
}
