package com.pspdfkit.document.sharing;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.box.androidsdk.preview.R;
import com.pspdfkit.document.processor.PdfProcessor.ProcessingProgress;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * This controller makes use of {@link android.content.Intent}s to facilitate sharing
 * a document from a device to some other e.g. App for further processing.
 *
 * @see DocumentSharingController
 */
public class IntentSharingController extends DocumentSharingController {

    /** Defines the {@link ShareTarget} to determine the correct {@link Intent} to be fired. */
    @NonNull private final ShareTarget target;

    /** Specific activity to share to, or null if none was set. */
    @Nullable private final ShareActivity activity;

    /** Progress dialog shown while the document is processed. */
    @Nullable private ProgressDialog progressDialog;

    /** We use a Handler to post the appearance of the progressDialog. */
    @NonNull private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * In case we need to post the appearance of the progressDialog, save the {@link Runnable}
     * responsible for that to be able to clean it up properly.
     */
    @Nullable private Runnable pendingProgressRunnable;

    /**
     * Setup our sharing mechanism with the default {@link ShareTarget#SEND}.
     *
     * @param context The {@link Context} to be used for references and internal {@link android.content.res.Resources}.
     */
    public IntentSharingController(@NonNull Context context) {
        // Delegates to the target constructor so the share activity stays null.
        this(context, ShareTarget.SEND);
    }

    /**
     * Setup our sharing mechanism with the given {@link ShareTarget}.
     *
     * @param context The {@link Context} to be used for references and internal {@link android.content.res.Resources}.
     * @param target Utilized to define the correct {@link Intent} action Type to be fired.
     */
    public IntentSharingController(@NonNull Context context, @NonNull ShareTarget target) {
        super(context);

        this.target = target;
        this.activity = null;
    }

    /**
     * Setup our {@link DocumentSharingController} with a certain {@link ShareActivity} to share
     * the document to.
     *
     * @param context The {@link Context} to be used for references and internal {@link android.content.res.Resources}.
     */
    public IntentSharingController(@NonNull Context context, @NonNull ShareActivity activity) {
        super(context);

        this.target = ShareTarget.SEND;
        this.activity = activity;
    }

    /**
     * Getter for the currently set {@link ShareActivity} to send the document to,
     * or {@code null} if none was set.
     */
    @Nullable
    public ShareActivity getActivity() {
        return activity;
    }

    /**
     * The {@link ShareTarget} e.g. if a {@link DocumentSharingController} should make use
     * of sending a document to another App.
     */
    @NonNull
    public ShareTarget getTarget() {
        return target;
    }

    /**
     * Dismisses any {@link ProgressDialog} before handling the prepared document.
     *
     * @param uri The {@link Uri} of the prepared document.
     */
    @Override
    public void prepare(@NonNull Uri uri) {
        // The dialogs are cleared before the base class nulls the subscription and hands on the
        // document, so no spinner is left open.
        clearDialogs();
        super.prepare(uri);
    }

    /**
     * If a cancel operation is triggered, we unsubscribe from the {@link ProcessingProgress}-signals
     * and dismiss a currently shown {@link ProgressDialog}s.
     */
    @Override
    public void cancel() {
        // The dialogs are dismissed first, then the base class unsubscribes, which also runs the
        // override below and clears the dialogs a second time harmlessly.
        clearDialogs();
        super.cancel();
    }

    /**
     * Getting triggered if the prepare method was successful, actually we fire here an {@link Intent}.
     */
    @Override
    protected void onDocumentPrepared(@NonNull final Uri uri) {
        // The context may have been released while processing was still running.
        if (null == getContext()) return;

        if (activity != null) {
            Intent intent = ShareIntents.createIntentForTarget(getContext(), uri, activity);
            if (intent != null) {
                getContext().startActivity(intent);
            }
        } else {
            // The intents are resolved asynchronously and delivered on the main thread, because
            // the Toast and startActivity calls must run there.
            ShareIntents.observeShareIntents(getContext(), uri, target)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<Intent>>() {
                        @Override
                        public void call(List<Intent> data) {
                            // The context is checked again because it can be released before the
                            // intent list arrives.
                            if (getContext() == null) {
                                return;
                            }
                            Intent intent = ShareIntents.createChooserIntent(data, null);
                            // A null chooser means no app can handle the document.
                            if (intent == null) {
                                // There were no apps found, notify the user.
                                if (getContext() != null) {
                                    Toast.makeText(getContext(), R.string.pspdf__no_applications_found, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                getContext().startActivity(intent);
                            }
                        }
                    });
        }
    }

    /**
     * Cleanup the {@link ProgressDialog} in case it was shown.
     */
    @Override
    public void unsubscribe() {
        super.unsubscribe();
        clearDialogs();
    }

    /**
     * Stores the {@link Subscription} and shows an indeterminate {@link ProgressDialog} after a short delay.
     *
     * @param subscription Saved for later usage to clean up.
     */
    @Override
    public void setSubscription(@NonNull Subscription subscription) {
        super.setSubscription(subscription);
        clearDialogs();

        // The runnable stays stored until clearDialogs removes it, so onProgress can tell that the
        // spinner is still pending.
        pendingProgressRunnable = new Runnable() {
            @Override
            public void run() {
                // The context is not checked here, so a context released before the delay ends
                // reaches the dialog constructor as null.
                progressDialog = new ProgressDialog(getContext(), R.style.pspdf__Dialog_Light);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getExportingMessage());
                progressDialog.show();
            }
        };

        // The spinner is delayed 100 ms so that work finishing quickly never flashes a dialog.
        handler.postDelayed(pendingProgressRunnable, 100);
    }

    /**
     * Replaces a pending or indeterminate dialog with a horizontal progress dialog and updates it.
     */
    @Override
    public void onProgress(@NonNull ProcessingProgress progress) {
        if (null == getContext()) return;

        // Any pending or indeterminate spinner is swapped for a horizontal bar, which is sized
        // once from the first progress total.
        if (null == progressDialog || pendingProgressRunnable != null) {
            clearDialogs();
            progressDialog = new ProgressDialog(getContext(), R.style.pspdf__Dialog_Light);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle(getExportingMessage());
            // The maximum is set only when the dialog is created; later totals are not applied.
            progressDialog.setMax(progress.getTotal());
            progressDialog.show();
        }
        progressDialog.setProgress(progress.getCurrent());
    }

    /**
     * Convenience method to clean up pending {@link Runnable}s and {@link ProgressDialog}s.
     */
    private void clearDialogs() {
        if (null != pendingProgressRunnable) {
            handler.removeCallbacks(pendingProgressRunnable);
            pendingProgressRunnable = null;
        }

        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    protected final String getExportingMessage() {
        // Throws if the context has been released.
        return getContext().getString(R.string.pspdf__exporting);
    }

    @Override
    public void releaseContext() {
        // The dialogs are dismissed while the context is still held, before the base class drops
        // it.
        clearDialogs();
        super.releaseContext();
    }
}
