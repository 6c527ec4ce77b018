/*
 * Wraps one Box file as an ExoPlayer MediaSource and picks the real source later, in this order: a
 * cached local preview file, a converted DASH representation, an mp4 representation, and otherwise
 * a download source. When the file has no representations yet, they are requested asynchronously
 * and the choice is made in the completion callback. prepareSource and addEventListener save the
 * player, listeners and handler, so that updateMediaSource can attach and prepare whatever source
 * is set later. Interface calls go to currentSource once it exists, and a failed representation
 * request is raised through maybeThrowSourceInfoRefreshError.
 */
package com.box.androidsdk.preview.player;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.box.androidsdk.content.BoxFutureTask;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxRepresentation;
import com.box.androidsdk.content.requests.BoxRequestsFile;
import com.box.androidsdk.content.requests.BoxResponse;
import com.box.androidsdk.preview.ext.BoxApiPreview;
import com.box.androidsdk.preview.ext.PreviewController;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.File;
import java.io.IOException;

/**
 * media source that wraps around a box file.
 * in the case that the box file does not have representations they are requested first.
 * once a source is available the wrapped media source is updated.
 */
public class BoxVideoMediaSource implements MediaSource {

    /**
     * Sent as a single hint group on the file info request. The third entry packs several types
     * and their parameters into one string.
     */
    private static final String[] representationHints = { "dash", "hls", "pdf,mp4,mp3,jpg?dimensions=1024x1024&paged=false" };

    private PreviewController previewController;
    private DataSource.Factory dataSourceFactory;
    private BoxFile boxFile;
    /**
     * Stays null until a source is chosen. isReady reports on it, and every MediaSource forward is
     * skipped while it is null.
     */
    private MediaSource currentSource;

    //variables related to the MediaSource interface
    private SourceInfoRefreshListener refreshListener;
    private TransferListener transferListener;
    private ExoPlayer player;
    private MediaSourceEventListener eventListener;
    private Handler handler;

    /**
     * Holds the exception from the last failed representation request. A later successful request
     * clears it.
     */
    private Exception sourceError;
    /**
     * True only while a representation request is in flight, which stops requestRepresentations
     * from sending a second one.
     */
    private boolean preparing = false;

    public BoxVideoMediaSource(BoxFile boxFile, PreviewController previewController, DataSource.Factory dataSourceFactory) {
        this.previewController = previewController;
        this.boxFile = boxFile;
        this.dataSourceFactory = dataSourceFactory;
    }

    public boolean isReady(){
        return currentSource != null;
    }

    public void prepareBoxSource() {
        selectSource();
    }

    public boolean isPreparingBoxSource(){
        return preparing;
    }

    /**
     * Example: a file with a cached preview file plays from disk; without one, existing
     * representations are used; with neither, they are fetched first.
     */
    private void selectSource(){
        Uri previewUri = getCachedPreviewUri(boxFile);
        if (previewUri != null){
            currentSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(previewUri);
            updateMediaSource(currentSource);
        } else {
            if (boxFile.getRepresentations() != null){
                setSourceFromRepresentations(boxFile);
            } else {
                requestRepresentations();
            }
        }
    }

    private void requestRepresentations(){
        // Repeats the caller's null check and also blocks a new request while one is pending.
        if (boxFile.getRepresentations() == null && !preparing) {
            final Handler h = new Handler(Looper.getMainLooper());
            preparing = true;
            BoxApiPreview apiPreview = previewController.getApiPreview();
            BoxRequestsFile.GetFileInfo filePreviewRequest = apiPreview.getInfoRequest(boxFile.getId());
            // request the preview fields together with the representations needed for playback
            filePreviewRequest.setFields(apiPreview.getPreviewFileFields());
            filePreviewRequest.addRepresentationHintGroup(representationHints);
            BoxFutureTask<BoxFile> boxFutureTask = filePreviewRequest.toTask();
            boxFutureTask.addOnCompletedListener(new BoxFutureTask.OnCompletedListener<BoxFile>() {
                @Override
                public void onCompleted(BoxResponse<BoxFile> response) {
                    // Reset before the result is examined, so a failed request can be retried by a
                    // later prepareBoxSource call.
                    preparing = false;
                    if (response.isSuccess()) {
                        sourceError = null;
                        // Uses the representations of the fetched file directly; the boxFile field
                        // keeps its original value.
                        setSourceFromRepresentations(response.getResult());
                    } else {
                        // No source is set on failure, so currentSource stays null and the stored
                        // error is raised on the player's next error check.
                        sourceError = response.getException();
                    }
                }
            });

            previewController.execute(boxFutureTask);
        }
    }

    // checks whether the dash representation has been converted
    private boolean isDashReady(BoxFile boxFile) {
        // Takes the first dash entry. Only the states "success" and "viewable" count as ready; any
        // other state, or no dash entry, gives false. The caller checks getRepresentations for
        // null first.
        BoxRepresentation dashRepresentation = null;
        for (BoxRepresentation rep : boxFile.getRepresentations()) {
            if (rep.getRepresentationType().equals("dash")) {
                dashRepresentation = rep;
                break;
            }
        }
        if (dashRepresentation == null) {
            return false;
        }
        String state = dashRepresentation.getStatus().getState();
        return state.equals("success") || state.equals("viewable");
    }

    private void setSourceFromRepresentations(BoxFile boxFile){
        if (boxFile.getRepresentations() == null) {
            return;
        }
        BoxRepresentation dashRepresentation = null;
        // A converted dash entry ends the scan at once; an mp4 entry is kept but the scan goes on
        // in case a dash entry follows, so the last mp4 wins when there is no usable dash.
        for (BoxRepresentation rep: boxFile.getRepresentations()){
            // prefer the DASH representation, otherwise fall back to an mp4 representation
            if (rep.getRepresentationType().equals("dash") && isDashReady(boxFile)){
                dashRepresentation = rep;
                break;
            } else if (rep.getRepresentationType().equals("mp4")){
                dashRepresentation = rep;
            }
        }

        // Neither a converted dash nor an mp4 entry was found, so the file is played through the
        // download source instead.
        if (dashRepresentation == null) {
            updateMediaSource(BoxExoPlayer.createDownloadSource(previewController, dataSourceFactory, boxFile));
        } else {
            // Example: representations [mp4, dash with a pending state] leave the mp4 selected, so
            // the mp4 content URL is used with the extractor factory.
            Uri uri = Uri.parse(previewController.getApiPreview().getRepresentationContentUrl(dashRepresentation));
            MediaSource source;
            // DASH needs a manifest-based source; mp4 is progressive, so a plain extractor source
            // reads it.
            if (dashRepresentation.getRepresentationType().equals("dash") ) {
                source = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            } else {
                source = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            }
            updateMediaSource(source);
        }

    }


    // checks if it has been downloaded
    private Uri getCachedPreviewUri(BoxFile boxFile) {
        Uri uri = null;
        // Storage returns the expected cache location. A null result or a missing file means
        // nothing is cached.
        File outputFile = previewController.getStorage().getCachedPreviewFile(boxFile, null);
        if (outputFile != null && outputFile.exists()) {
            uri = Uri.parse(outputFile.getAbsoluteFile().toURI().toString());
            return uri;
        }
        return null;
    }

    /**
     * Before prepareSource has run, this only stores the source and attaches any saved listener;
     * prepareSource later forwards to it. After prepareSource, the new source is prepared on the
     * listener handler's thread, or on the main looper when no handler was given, always as a
     * top-level source.
     */
    protected void updateMediaSource(MediaSource source){
        currentSource = source;
        if (eventListener != null) {
            source.addEventListener(handler, eventListener);
        }
        if (player != null && refreshListener != null) {
            Handler postHandler = handler != null ? handler : new Handler(Looper.getMainLooper());
            postHandler.post(new Runnable() {
                @Override
                public void run() {
                    source.prepareSource(player, true, refreshListener, transferListener);
                }
            });
        }

    }

    //START - methods that override the MediaSource Interface
    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        // The delegate's own errors are checked first. The stored request error is then wrapped
        // when needed, because the interface only allows IOException.
        if (currentSource != null) {
            currentSource.maybeThrowSourceInfoRefreshError();
        }
        if (sourceError != null) {
            if (sourceError instanceof IOException) {
                throw (IOException)sourceError;
            } else {
                throw new IOException(sourceError);
            }
        }
    }

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator) {
        // Returns null while no source has been chosen.
        if (currentSource != null) {
            return currentSource.createPeriod(id, allocator);
        }
        return null;
    }

    /**
     * Convenience overload that passes no transfer listener.
     */
    public void prepareSource(ExoPlayer exoPlayer, boolean isTopLevelSource, SourceInfoRefreshListener refreshListener) {
        prepareSource(exoPlayer, isTopLevelSource, refreshListener, null);
    }

    @Override
    public void prepareSource(ExoPlayer exoPlayer, boolean isTopLevelSource, SourceInfoRefreshListener refreshListener, @Nullable TransferListener mediaTransferListener) {
        // These fields are set before prepareBoxSource on purpose. With a cached preview file,
        // selection calls updateMediaSource synchronously, and updateMediaSource needs player and
        // refreshListener to prepare the source.
        this.refreshListener = refreshListener;
        // the player is kept so a source set later can be prepared with it
        this.player = exoPlayer;
        this.transferListener = mediaTransferListener;
        if (currentSource != null) {
            currentSource.prepareSource(exoPlayer, isTopLevelSource, refreshListener, mediaTransferListener);
        } else {
            prepareBoxSource();
        }
    }

    @Override
    public void addEventListener(Handler handler, MediaSourceEventListener eventListener) {
        // we save our event listener and add it when our source is changed.
        this.eventListener = eventListener;
        // The handler is saved as well, so a later source gets the listener on the same thread.
        this.handler = handler;
        if (currentSource != null) {
            currentSource.addEventListener(handler, eventListener);
        }
    }

    @Override
    public void removeEventListener(MediaSourceEventListener eventListener) {
        if (currentSource != null) {
            currentSource.removeEventListener(eventListener);
        }
        // Cleared no matter which listener was passed, so sources chosen later do not get it.
        this.eventListener = null;
    }

    @Override
    public void releaseSource(SourceInfoRefreshListener refreshListener) {
        if (currentSource != null) {
            currentSource.releaseSource(refreshListener);
        }
        // Without a refresh listener, updateMediaSource no longer prepares a source chosen later,
        // although player stays set.
        this.refreshListener = null;
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
        if (currentSource != null) {
            currentSource.releasePeriod(mediaPeriod);
        }
    }
    //END - methods that override the MediaSource Interface

}
