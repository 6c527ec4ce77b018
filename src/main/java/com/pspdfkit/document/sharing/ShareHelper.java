package com.pspdfkit.document.sharing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.processor.PdfProcessor.ProcessingProgress;
import com.pspdfkit.framework.AnnotationUtils;
import com.pspdfkit.framework.FrameworkRegistry;
import com.pspdfkit.framework.SimpleCompletableSubscriber;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Intended to share {@link PdfDocument}'s by processing and then sharing for a given {@link ShareActivity} or {@link ShareTarget}.
 */
public class ShareHelper {

    /**
     * Share plain Text with another application, which supports sharing of text.
     *
     * @param context the {@link Context} necessary for starting the activity.
     * @param text    the text to share.
     */
    public static void shareText(@NonNull final Context context, @Nullable String text) {
        // If there is no text to share, just skip sharing.
        if (TextUtils.isEmpty(text)) {
            // Null and empty text both return without starting any activity.
            return;
        }
        final Intent shareTextIntent = ShareIntents.createTextIntent(text);
        // A null chooser title leaves the platform's default title.
        context.startActivity(Intent.createChooser(shareTextIntent, null));
    }

    @Deprecated
    public static String getDocumentDisplayName(@NonNull PdfDocument document) {
        //noinspection RedundantIfStatement
        if (document.getDisplayTitle() == null) {
            // Falls back to the document UID when there is no display title.
            return document.getUid();
        } else {
            return document.getDisplayTitle();
        }
    }

    /**
     * Creates a share controller for the given parameters that will send the document using the given {@link ShareTarget}
     * and starts sharing the document.
     *
     * @param context     context for running the processor.
     * @param document    document to share.
     * @param shareTarget target to which the document will be shared.
     * @return the controller that handles the sharing.
     */
    @NonNull
    public static DocumentSharingController createSharingController(
            @NonNull final Context context,
            @NonNull final PdfDocument document,
            @NonNull final ShareTarget shareTarget) {
        // Without sharing options the document is exported unprocessed, with the document title as
        // the file name.
        final IntentSharingController sharingController = new IntentSharingController(context, shareTarget);
        return shareDocument(sharingController, document, null);
    }

    /**
     * Creates a share controller for the given parameters that will send the document using the given {@link ShareTarget}
     * and starts sharing the document.
     *
     * @param context        context for running the processor.
     * @param document       document to share.
     * @param shareTarget    target to which the document will be shared.
     * @param sharingOptions {@link SharingOptions}.
     * @return the controller that handles the sharing.
     */
    @NonNull
    public static DocumentSharingController createSharingController(
            @NonNull final Context context,
            @NonNull final PdfDocument document,
            @NonNull final ShareTarget shareTarget,
            @Nullable final SharingOptions sharingOptions) {
        final IntentSharingController sharingController = new IntentSharingController(context, shareTarget);
        return shareDocument(sharingController, document, sharingOptions);
    }

    /**
     * Creates a share controller for the given parameters that will send the document using the given {@link ShareActivity}
     * and starts sharing the document.
     *
     */
    @NonNull
    public static DocumentSharingController createSharingController(
            @NonNull final Context context,
            @NonNull final PdfDocument document,
            @NonNull final ShareActivity shareActivity) {
        // Targets the app that the ShareActivity names, not a user chooser.
        final IntentSharingController sharingController = new IntentSharingController(context, shareActivity);
        return shareDocument(sharingController, document, null);
    }

    /**
     * Creates a share controller for the given parameters that will send the document using the given {@link ShareActivity}
     * and starts sharing the document.
     *
     */
    @NonNull
    public static DocumentSharingController createSharingController(
            @NonNull final Context context,
            @NonNull final PdfDocument document,
            @NonNull final ShareActivity shareActivity,
            @Nullable final SharingOptions sharingOptions) {
        final IntentSharingController sharingController = new IntentSharingController(context, shareActivity);
        return shareDocument(sharingController, document, sharingOptions);
    }

    /**
     * Calling this value will process the document and start a sharing process via the given {@link DocumentSharingController}.
     *
     * The controller receives the processing progress and is prepared with the resulting sharing {@link Uri},
     * or cancelled if processing fails.
     *
     */
    @NonNull
    public static DocumentSharingController shareDocument(@NonNull final DocumentSharingController controller, @NonNull final PdfDocument document) {
        return shareDocument(controller, document, null);
    }

    /**
     * Calling this value will process the document and start a sharing process via the given {@link DocumentSharingController}.
     *
     * The controller receives the processing progress and is prepared with the resulting sharing {@link Uri},
     * or cancelled if processing fails.
     *
     * If you want to change the sharing options, pass your own {@link SharingOptions}.
     *
     */
    @NonNull
    public static DocumentSharingController shareDocument(
            @NonNull final DocumentSharingController controller,
            @NonNull final PdfDocument document,
            @Nullable final SharingOptions sharingOptions) {
        // Needed to build the SharedDocumentProcessor; a controller without a context fails here
        // before any work starts.
        Context context = controller.getContext();
        if (context == null) {
            throw new IllegalStateException("DocumentSharingController must have non-null context.");
        }
        final SharedDocumentProcessor processor = new SharedDocumentProcessor(context);
        // A processor is built only when options are given and document processing is enabled;
        // otherwise null makes exportDocument save a plain copy. A non-empty suffix is passed as
        // the whole file name, otherwise the document title; exportDocument adds ".pdf".
        final Observable<ProcessingProgress> progressObservable = processor.exportDocument(document,
                (sharingOptions == null || !FrameworkRegistry.getFeatures().isDocumentProcessingEnabled()) ? null : sharingOptions.createProcessor(document),
                (sharingOptions == null || TextUtils.isEmpty(sharingOptions.getSuffix())) ? AnnotationUtils.getDocumentTitle(context, document) : sharingOptions.getSuffix()).onBackpressureDrop();

        FrameworkRegistry.getThreading();
        // Export runs on the io scheduler and all controller callbacks arrive on the main thread.
        // Progress the main thread cannot keep up with is dropped, not buffered.
        final Subscription processorSubscription = progressObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<ProcessingProgress>() {
            @Override
            public void call(final ProcessingProgress processingProgress) {
                controller.onProgress(processingProgress);
            }
        }).subscribe(new SimpleCompletableSubscriber<ProcessingProgress>() {
            @Override
            public void onCompleted() {
                // exportDocument sets the URI when it builds the observable. A null URI cancels
                // sharing instead of preparing it.
                final Uri sharedDocumentUri = processor.getFileUri();
                if (sharedDocumentUri != null) {
                    controller.prepare(sharedDocumentUri);
                } else {
                    controller.cancel();
                }
            }

            @Override
            public void onError(final Throwable e) {
                // Any processing error cancels the controller; the error itself is not passed on.
                controller.cancel();
            }
        });
        // Handed to the controller so it holds the running export.
        controller.setSubscription(processorSubscription);
        return controller;
    }
}
