package com.pspdfkit.document.sharing;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.processor.PdfProcessor.ProcessingProgress;

import rx.Subscription;

/**
 * Abstract class helps implementing different ways of sharing a document.
 *
 * See {@link #onDocumentPrepared(Uri)} and {@link #onProgress(ProcessingProgress)}
 * for the abstract interface.
 *
 * @see #prepare(Uri)
 * @see #onDocumentPrepared(Uri)
 * @see #onProgress(ProcessingProgress)
 */
public abstract class DocumentSharingController {

    /**
     * The Context used by the controller, cleared via {@link #releaseContext()}.
     */
    @Nullable private Context context;

    /** Subscription managed by this controller. */
    @Nullable private Subscription subscription;

    /**
     * Ensures that the {@link DocumentSharingProvider} is properly configured.
     *
     * @param context The context that will be used to access translated strings.
     */
    public DocumentSharingController(@NonNull Context context) {
        // The provider configuration is checked first, so a misconfigured provider stops the
        // controller from being built.
        DocumentSharingProvider.checkProviderConfiguration(context);
        this.context = context;
    }

    /**
     * Add a subscription that we want to manage. Calling any of
     * {@link #prepare(Uri)}, {@link #cancel()} or {@link #unsubscribe()} will clean it up.
     */
    public void setSubscription(@NonNull Subscription subscription) {
        this.subscription = subscription;
    }

    /**
     * Called with the final output of the document processing.
     */
    public void prepare(@NonNull Uri uri) {
        // The subscription is dropped without unsubscribing because processing has already
        // delivered its final output.
        subscription = null;
        // Once the context has been released, the prepared document is ignored instead of being
        // handed on.
        if (null == context) {
            return;
        }
        onDocumentPrepared(uri);
    }

    /**
     * This gets triggered when the document is ready
     * to be shared by this {@link DocumentSharingController} in any appropriate way.
     */
    @Keep
    protected abstract void onDocumentPrepared(@NonNull final Uri uri);

    /** This gets triggered to cancel a document sharing process at any time during the process of sharing itself. */
    public void cancel() {
        unsubscribe();
    }

    /**
     * This gets called when the progress of the document processing is observed.
     */
    public void onProgress(@NonNull ProcessingProgress progress) {
        // NOP
    }

    /**
     * Unsubscribes from and clears the managed {@link Subscription}.
     */
    public void unsubscribe() {
        // Calling this twice is harmless, since the field is cleared after the first unsubscribe.
        if (null != subscription) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    /**
     * Get's the saved {@link Context} for access to {@link android.content.res.Resources}.
     */
    @Keep
    @Nullable
    protected Context getContext() {
        return context;
    }

    /**
     * Convenience method in case {@link Context} was cleared via {@link #releaseContext()}.
     */
    public void setContext(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Used for proper memory cleanup, drops the reference to the {@link Context}.
     */
    public void releaseContext() {
        // Later prepare calls do nothing until setContext supplies a context again.
        context = null;
    }
}
