package com.pspdfkit.framework;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Size;

import com.pspdfkit.PSPDFKit;
import com.pspdfkit.document.DocumentSource;
import com.pspdfkit.document.providers.AssetDataProvider;
import com.pspdfkit.document.providers.ContentResolverDataProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Single;

/**
 * Turns caller-supplied document sources into sources that can actually be opened, mapping URIs to
 * asset, content resolver or file providers.
 */
public final class DocumentLoader {
    private static final String ASSET_FILE_URI_BASE = "file:///android_asset/";

    /**
     * Loads documents provided as a document sources. This method verifies the document sources and loads document sources, resolving data
     * providers form URIs if possible.
     */
    public static Single<AnnotationProvider> loadDocuments(@NonNull final Context context, @NonNull @Size(min = 1) final List<DocumentSource>
            documentSources) {
        // The application context is used because the callable may run after the passed context is
        // gone.
        final Context applicationContext = context.getApplicationContext();
        // Work is deferred until subscription; an IOException thrown inside is delivered as the
        // Single's error.
        return Single.fromCallable(new Callable<AnnotationProvider>() {
            @Override
            public final AnnotationProvider call() throws Exception {
                // Resolve data providers from URI if possible.
                ArrayList<DocumentSource> resolvedDocumentList = new ArrayList<DocumentSource>(documentSources.size());
                for (int i = 0; i < documentSources.size(); i++) {
                    DocumentSource source = documentSources.get(i);

                    // Non-URI sources, such as those that already have a data provider, are passed
                    // through unchanged.
                    if (!source.isUriSource()) {
                        // This document source is already valid.
                        resolvedDocumentList.add(source);
                        continue;
                    }

                    // Try to resolve path from content URI.
                    Uri uri = source.getUri();
                    assert uri != null;

                    // Rejects the whole list on the first URI that is not openable, so one bad
                    // source fails every document.
                    if (!PSPDFKit.isOpenableUri(applicationContext, uri)) {
                        throw new IOException(
                                "Uri " + uri.toString()+ "is not local file or content provider. Only local " +
                                        "files are supported as documents at this moment.");
                    }

                    if (uri.toString().startsWith(ASSET_FILE_URI_BASE)) {
                        AssetDataProvider assetDataProvider = new AssetDataProvider(
                                uri.toString().substring(ASSET_FILE_URI_BASE.length()));
                        resolvedDocumentList.add(
                                new DocumentSource(assetDataProvider, source.getPassword(), source.getContentSignature()));
                    } else {
                        String path = AssetResolver.resolvePath(applicationContext, uri);
                        // No file path could be resolved, so the content is read through the
                        // content resolver instead.
                        if (path == null) {
                            ContentResolverDataProvider contentResolverDataProvider = new ContentResolverDataProvider(uri);
                            resolvedDocumentList.add(
                                    new DocumentSource(contentResolverDataProvider, source.getPassword(), source.getContentSignature()));
                        } else if (path.equals(uri.getPath())) {
                            // There is a direct match between the uri path and the resolved path. There is no point doing anything
                            // about it - the uri can't point outside of the app environment using a native path.
                            resolvedDocumentList.add(source);
                        } else {
                            Object[] args = {uri.toString(), path};
                            // The resolver may have matched the document to a relative path, reconstruct the uri using this path.
                            resolvedDocumentList.add(new DocumentSource(Uri.fromFile(new File(path)), source.getPassword(), source.getContentSignature()));
                        }
                    }
                }

                // The resulting list keeps the order and count of the input sources.
                return new AnnotationProvider(resolvedDocumentList);
            }
        });
    }
}
