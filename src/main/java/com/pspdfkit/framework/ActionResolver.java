/*
 * Dispatches annotation actions: GOTO and NAMED actions become ShowPageEvent posts on the document
 * view's event bus, and URI actions become activity launches through the host fragment's context.
 * The constructor subscribes to AnnotationActionEvent on that same bus and sends each action to
 * executeAction, which can also be called directly through ActionHandler. Page moves only post
 * events and never scroll here, so whatever listens for ShowPageEvent does the scrolling.
 */
package com.pspdfkit.framework;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.pspdfkit.annotations.actions.ActionHandler;
import com.pspdfkit.annotations.actions.AnnotationAction;
import com.pspdfkit.annotations.actions.GotoAction;
import com.pspdfkit.annotations.actions.NamedAction;
import com.pspdfkit.annotations.actions.UriAction;
import com.pspdfkit.events.DocumentEvents;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.media.MediaUri;
import com.pspdfkit.ui.MediaDialogActivity;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.YouTubeActivity;

import rx.functions.Action1;

/**
 * Resolves actions.
 */
public final class ActionResolver implements ActionHandler {
    private static final String TAG = "PSPDFKit.ActionResolver";

    @NonNull
    protected final DocumentView documentView;

    @NonNull
    private final PdfFragment host;

    /**
     * The subscription returned by subscribe is not kept, so nothing in this class ever
     * unsubscribes; each AnnotationActionEvent on the bus reaches executeAction for as long as the
     * bus emits.
     */
    public ActionResolver(@NonNull PdfFragment host, @NonNull DocumentView documentView) {
        this.host = host;
        this.documentView = documentView;
        documentView.getEventBus().getEventsOfType(DocumentEvents.AnnotationActionEvent.class)
                .subscribe(new Action1<DocumentEvents.AnnotationActionEvent>() {
                    @Override
                    public final void call(@NonNull DocumentEvents.AnnotationActionEvent actionEvent) {
                        executeAction(actionEvent.action);
                    }
                });
    }

    @Override
    @VisibleForTesting
    public final void executeAction(@NonNull AnnotationAction action) {
        Object[] args = { action.toString() };
        switch (action.getType()) {
            case GOTO: {
                // The GOTO page index is posted as it is, with no clamping, unlike the NAMED cases
                // below.
                GotoAction gotoAction = (GotoAction) action;
                // Raising the event for the target page will scroll to that page.
                documentView.getEventBus().post(new DocumentEvents.ShowPageEvent(gotoAction.getPageIndex()));
                break;
            }

            case NAMED:
                NamedAction namedAction = (NamedAction) action;
                // Named actions need the current page and the page count, so with no document
                // loaded they are ignored.
                if (documentView.getDocument() == null) break;

                // Get some info about the document for various operations.
                int currentPage = documentView.getPage(), pageCount = documentView.getPageCount();
                EventBus eventBus = documentView.getEventBus();

                switch (namedAction.getNamedActionType()) {
                    case NEXTPAGE:
                    case GOFORWARD:
                        // Raising the event for next page will scroll to next page.
                        eventBus.post(new DocumentEvents.ShowPageEvent(MathUtils.clamp(currentPage + 1, 0, pageCount - 1)));
                        break;

                    case PREVIOUSPAGE:
                    case GOBACK:
                        // Raising the event for previous page will scroll to previous page.
                        eventBus.post(new DocumentEvents.ShowPageEvent(MathUtils.clamp(currentPage - 1, 0, pageCount - 1)));
                        break;

                    case FIRSTPAGE:
                        // Raising the event to show the first page will scroll to the first page.
                        eventBus.post(new DocumentEvents.ShowPageEvent(0));
                        break;

                    case LASTPAGE:
                        // Raising the event to show the last page will scroll to the last page.
                        eventBus.post(new DocumentEvents.ShowPageEvent(pageCount - 1));
                        break;

                    case GOTOPAGE:
                        try {
                            // The parameter is taken as a page index and clamped, so "3" shows
                            // index 3 and "500" in a 10-page document shows index 9; a non-numeric
                            // or null parameter makes parseInt throw NumberFormatException, which
                            // is logged, and no event is posted.
                            int pageNumber = Integer.parseInt(namedAction.getParameter());
                            // Raising the event for a specific page will scroll to that page.
                            eventBus.post(new DocumentEvents.ShowPageEvent(MathUtils.clamp(pageNumber, 0, pageCount - 1)));
                        } catch (NumberFormatException e) {
                            PdfLog.error(TAG, e, "Invalid GOTOPAGE named action page: " + namedAction.getParameter());
                        }
                        break;

                    default:
                        PdfLog.warn(TAG, "Unknown named action type: " + namedAction.getNamedActionType());
                        break;
                }
                break;

            case URI: {
                UriAction uriAction = (UriAction) action;

                // If the action's URI is nil then do nothing.
                if (uriAction.getUri() == null) break;

                // If we can't get reference to the context then do nothing.
                Context context = host.getContext();
                // Fragment.getContext returns null when the fragment is not attached, and no
                // activity can be started without a context.
                if (context == null) break;

                // Parse the URI.
                MediaUri mediaUri = MediaUri.parse(uriAction.getUri());
                // Actually try to open the URI.
                switch (mediaUri.getUriType()) {
                    // Gallery, video-media and web URIs all open in MediaDialogActivity, which
                    // gets the parsed MediaUri and the configuration's video-playback flag as
                    // extras.
                    case GALLERY:
                    case VIDEO_MEDIA:
                    case WEB: {
                        // Prepare the intent.
                        Intent intent = new Intent(context, MediaDialogActivity.class);
                        intent.putExtra("PSPDFKit.MediaURI", mediaUri);
                        intent.putExtra("PSPDFKit.VideoPlaybackEnabled", host.getConfiguration()
                                .isVideoPlaybackEnabled());
                        // Try to start the activity if it exists.
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            PdfLog.error(
                                    TAG,
                                    ex,
                                    "Activity PSPDFMediaDialog doesn't exist (make sure it's declared in " +
                                            "manifest).");
                        }
                        break;
                    }

                    case VIDEO_YOUTUBE: {
                        // When video playback is disabled, YouTube links fall through to the outer
                        // break and nothing opens.
                        if (host.getConfiguration().isVideoPlaybackEnabled()) {
                            try {
                                // Try to load the main YouTube Activity and if successful launch it.
                                Class.forName("com.pspdfkit.ui.YouTubeActivity");
                                Intent intent = new Intent(context, YouTubeActivity.class);
                                intent.putExtra("PSPDFKit.MediaURI", mediaUri);
                                context.startActivity(intent);
                                break;
                            } catch (ClassNotFoundException e) {
                                PdfLog.info(
                                        TAG,
                                        e,
                                        "YouTube API dependency not found, opening video with " +
                                                "PSPDFMediaDialog.");
                            } catch (ActivityNotFoundException ex) {
                                PdfLog.info(
                                        TAG,
                                        ex,
                                        "PSPDFYouTubeActivity not found - make sure it's declared in manifest, " +
                                                "opening video with PSPDFMediaDialog.");
                            }
                            // As the fallback option struct the normal Intent with the proper dialog and open it.
                            Intent intent = new Intent(context, MediaDialogActivity.class);
                            intent.putExtra("PSPDFKit.MediaURI", mediaUri);
                            intent.putExtra("PSPDFKit.VideoPlaybackEnabled", host.getConfiguration()
                                    .isVideoPlaybackEnabled());

                            try {
                                context.startActivity(intent);
                            } catch (ActivityNotFoundException ex) {
                                PdfLog.error(
                                        TAG,
                                        ex,
                                        "Activity PSPDFMediaDialog doesn't exist (make sure it's declared in " +
                                                "manifest).");
                            }
                            break;
                        }
                        break;
                    }

                    case OTHER: {
                        // Any other URI goes to the system as an ACTION_VIEW intent, so any
                        // installed app that handles it may open it; when none does, the failure
                        // is only logged.
                        Intent intent = new Intent(Intent.ACTION_VIEW, mediaUri.getParsedUri());
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            PdfLog.error(TAG, e, "Could not find an activity to open " + mediaUri.getUriString());
                        }
                        break;
                    }
                }
                break;
            }

            default:
                // Action types not handled above are logged and otherwise ignored.
                PdfLog.warn(TAG, "Unknown action " + action + " of type " + action.getType());
        }
    }

}
