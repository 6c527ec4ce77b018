/*
 * Carries one share of a document across activity changes. share() shows the sharing dialog with a
 * listener that calls share(SharingOptions), which builds a DocumentSharingController and sends an
 * analytics event. attach and detach move the dialog listener and the running controller to a new
 * activity or away from the old one. Each entry point does nothing while no activity is attached.
 */
package com.pspdfkit.framework;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.sharing.DocumentSharingController;
import com.pspdfkit.document.sharing.ShareActivity;
import com.pspdfkit.document.sharing.ShareHelper;
import com.pspdfkit.document.sharing.ShareTarget;
import com.pspdfkit.document.sharing.SharingOptions;
import com.pspdfkit.ui.dialog.DialogConfiguration;
import com.pspdfkit.ui.dialog.DocumentSharingDialog;

public final class ShareRequest {

    /**
     * The chosen share activity; when present, its package name goes into the analytics event.
     */
    @Nullable private final ShareActivity sharingOptions;
    @NonNull final ShareTarget defaultShareTarget;
    @IntRange(from = 0) final int pageIndex;
    @NonNull final PdfDocument document;
    @Nullable final String title;

    @Nullable
    DocumentSharingController sharingController;
    @Nullable
    FragmentActivity activity;

    public ShareRequest(@NonNull final FragmentActivity activity,
                 @NonNull final PdfDocument document,
                 @NonNull final ShareActivity sharingOptions,
                 @IntRange(from = 0) final int pageIndex,
                 @Nullable final String title) {
        this.activity = activity;
        this.document = document;
        this.sharingOptions = sharingOptions;
        // The default target is the action of the share activity given here.
        this.defaultShareTarget = sharingOptions.getAction();
        this.pageIndex = pageIndex;
        this.title = title;
    }

    /** Shows the sharing options dialog; sharing starts when the user confirms it. */
    final void share() {
        // Returns quietly while detached, for example between detach and the next attach.
        if (activity == null) {
            return;
        }
        DialogConfiguration.DialogConfigurationBuilder builder =
                new DialogConfiguration.DialogConfigurationBuilder(activity, defaultShareTarget, document, pageIndex);
        // Without a title, the builder keeps its own initial document name.
        if (title != null) {
            builder.setInitialDocumentName(title);
        }
        DocumentSharingDialog.showSharingDialog(activity.getSupportFragmentManager(), builder.build(),
                new DocumentSharingDialog.SharingListener() {
                    @Override
                    public final void onShare(@NonNull final SharingOptions sharingOptions) {
                        share(sharingOptions);
                    }
                });
    }

    /** Takes the new activity and hands the dialog and the running share to it. */
    final void attach(@NonNull FragmentActivity activity) {
        this.activity = activity;
        // Forwards the dialog's options to share, the same as the listener of share().
        DocumentSharingDialog.setListener(activity.getSupportFragmentManager(), new DocumentSharingDialog.SharingListener() {
            @Override
            public final void onShare(@NonNull final SharingOptions sharingOptions) {
                share(sharingOptions);
            }
        });
        // Only a share already started by share(SharingOptions) has a controller to move to the
        // new activity.
        if (sharingController != null) {
            sharingController.setContext(activity);
        }
    }

    /** Lets go of the activity, also in the dialog and the running share. */
    final void detach() {
        // The listener must be cleared through the activity's fragment manager before the activity
        // is dropped, since afterwards the dialog can no longer be reached.
        if (activity != null) {
            DocumentSharingDialog.setListener(activity.getSupportFragmentManager(), null);
        }
        // releaseContext makes the running share stop referring to the old activity until attach
        // hands it a new one.
        if (sharingController != null) {
            sharingController.releaseContext();
        }
        activity = null;
    }

    /*package*/
    final void share(@NonNull final SharingOptions options) {
        // A confirmation that arrives while detached is dropped.
        if (this.activity == null) {
            return;
        }

        if (this.sharingOptions != null) {
            // The controller is kept in the field so attach and detach can change its context
            // later; a second confirmation replaces it.
            sharingController = ShareHelper.createSharingController(activity, document, sharingOptions, options);

            // Send analytics event including the target package.
            FrameworkRegistry.getAnalyticsDispatcher().createEvent("share")
                    .addString("package_name", sharingOptions.getPackageName())
                    .addString("action", sharingOptions.getAction().name()).send();
        } else {
            // Without a share activity, the share goes to the default target alone and the event
            // carries no package name.
            sharingController = ShareHelper.createSharingController(activity, document, defaultShareTarget, options);

            // Send analytics event.
            FrameworkRegistry.getAnalyticsDispatcher().createEvent("share")
                    .addString("action", defaultShareTarget.name()).send();
        }

    }
}
