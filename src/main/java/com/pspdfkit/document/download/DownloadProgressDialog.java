/*
 * A retained dialog fragment that shows a horizontal progress dialog and drives it from a
 * DownloadTask's progress stream. observeDownload subscribes to the task's progress and uses the
 * first event to choose between a kilobyte progress bar and an indeterminate one. Later events
 * feed setProgress, and completion or an error dismisses the fragment. The ProgressDialog is built
 * lazily by createProgressDialog, from either onCreateDialog or the first progress event, and is
 * dropped in onDestroyView. The subscription is cancelled on cancel, on a new observeDownload call
 * and in onDestroy.
 */
package com.pspdfkit.document.download;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;

import com.pspdfkit.framework.CollectionUtils;

import java.text.NumberFormat;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/** A ProgressDialog that can automatically update itself with the progress of downloads. */
public final class DownloadProgressDialog extends DialogFragment {

    @Nullable private DialogInterface.OnCancelListener cancelListener;
    @Nullable private Subscription subscription;
    private DownloadTask source;
    private ProgressDialog progressDialog;

    /**
     * onCreateDialog resets this to false, so the next onNext applies the determinate or
     * indeterminate setup to the freshly built dialog.
     */
    private boolean styleApplied = false;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the subscription, source and cancel listener across configuration changes, while
        // the dialog itself is rebuilt through onCreateDialog.
        setRetainInstance(true);
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        createProgressDialog();
        styleApplied = false;
        return progressDialog;
    }

    private void createProgressDialog() {
        // Whichever caller comes first, onCreateDialog or the first progress event, builds the
        // dialog and the other reuses it.
        if (progressDialog != null) {
            return;
        }
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("Downloading");
        // Shows no number or percentage text until the first event reveals whether the total is
        // usable.
        progressDialog.setProgressNumberFormat(null);
        progressDialog.setProgressPercentFormat(null);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(true);
        // A static ColorDrawable replaces the animated indeterminate drawable in this case.
        if (CollectionUtils.isEspressoPresent()) {
            progressDialog.setIndeterminateDrawable(new ColorDrawable(0xffff0000));
        }
    }

    /** Gets the internally managed Dialog. */
    public final ProgressDialog getProgressDialog() {
        // The cast holds because onCreateDialog only ever returns a ProgressDialog.
        return (ProgressDialog) super.getDialog();
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The subscription is not nulled here, so a later observeDownload or onDestroy calls
        // unsubscribe on it again.
        if (subscription != null)
        {
            subscription.unsubscribe();
        }
        if (cancelListener != null)
        {
            cancelListener.onCancel(dialog);
        }
    }

    @Override
    public final void onDestroyView() {
        final Dialog dialog = getProgressDialog();
        // For a retained fragment, clearing the dismiss message stops the dialog's teardown during
        // a configuration change from dismissing the fragment.
        if (dialog != null && getRetainInstance())
        {
            dialog.setDismissMessage(null);
        }
        // Forces createProgressDialog to build a new dialog for the next activity.
        progressDialog = null;
        super.onDestroyView();
    }

    @Override
    public final void onDestroy() {
        // Stops observing the download once the fragment is gone for good.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        super.onDestroy();
    }
    /** The current source of the dialog. */
    public final DownloadTask getSource() {
        return source;
    }

    /** Registers a callback to be invoked when this dialog is canceled. */
    public final void setCancelListener(@Nullable DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
    }

    /** Observes a download and updates the dialog until the download is complete. */
    public final void observeDownload(@NonNull final DownloadTask task) {
        // Only one download is observed at a time.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        source = task;
        // The first event only picks the bar style. flatMap then subscribes to getProgress()
        // again, and that inner stream supplies what onNext receives.
        subscription = task
                .getProgress()
                .take(1) // Only one event to get to know when the size is known.
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<DownloadProgress, Observable<DownloadProgress>>() {
                    @Override
                    public Observable<DownloadProgress> call(DownloadProgress firstEvent) {
                        createProgressDialog();
                        // The bar is indeterminate when the total is unknown (-1 or less) or does
                        // not fit in an int. For example, 3_000_000_000 casts to -1_294_967_296,
                        // which differs from the original value.
                        final boolean useIndeterminateProgress = firstEvent.total <= -1L || firstEvent.total != (long) ((int) firstEvent.total);
                        if (useIndeterminateProgress) {
                            styleApplied = true;
                            progressDialog.setIndeterminate(true);
                            progressDialog.setProgressPercentFormat(null);
                            progressDialog.setProgressNumberFormat(null);
                            // No values pass through, but completion or an error still reaches the
                            // subscriber and dismisses the dialog.
                            return task.getProgress().ignoreElements();
                        } else {
                            styleApplied = true;
                            // Max is in kilobytes, so a total of 5_242_880 bytes gives 5120.
                            progressDialog.setMax((int) (firstEvent.total / 1024));
                            progressDialog.setIndeterminate(false);
                            // Renders progress and max, for example "2560/5120 KB".
                            progressDialog.setProgressNumberFormat("%1d/%2d KB");
                            progressDialog.setProgressPercentFormat(NumberFormat.getPercentInstance());
                            return task.getProgress();
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DownloadProgress>() {
                    @Override
                    public void onCompleted() {
                        // Allows the dismissal even after the activity's state has been saved.
                        dismissAllowingStateLoss();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        dismissAllowingStateLoss();
                    }

                    @Override
                    public void onNext(DownloadProgress dp) {
                        // Re-applies the style that the flatMap step set up before the dialog was
                        // rebuilt, using the same rule.
                        if (!styleApplied) {
                            final boolean useIndeterminateProgress = dp.total <= -1L || dp.total != (long) ((int) dp.total);
                            styleApplied = true;
                            if (useIndeterminateProgress) {
                                progressDialog.setIndeterminate(true);
                                progressDialog.setProgressPercentFormat(null);
                                progressDialog.setProgressNumberFormat(null);
                            } else {
                                progressDialog.setMax((int) (dp.total / 1024));
                                progressDialog.setIndeterminate(false);
                                progressDialog.setProgressNumberFormat("%1d/%2d KB");
                                progressDialog.setProgressPercentFormat(NumberFormat.getPercentInstance());
                            }
                        }

                        if (progressDialog != null) {
                            // Converts to kilobytes by integer division to match the max:
                            // 2_621_440 bytes gives 2560, which is half of a 5120 max.
                            progressDialog.setProgress((int) (dp.downloaded / 1024));
                        }
                    }
                });
    }

    @Override
    public final Dialog getDialog() {
        return getProgressDialog();
    }
}
