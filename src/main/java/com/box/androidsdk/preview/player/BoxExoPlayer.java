/*
 * Plays a playlist of Box files through one ExoPlayer instance, feeding it a
 * ConcatenatingMediaSource that holds one child source per file, in the same order as the files
 * list. Setting a PreviewController takes the session and creates the player, and rebuildPlaylist
 * then builds authenticated HTTP factories and a source per file. Videos use BoxVideoMediaSource,
 * and other files use a local cached preview, a preview URL or the content URL. Player events are
 * mapped to MediaState values and BoxPlayerError objects and fanned out to the registered
 * listeners. Expired tokens trigger a session refresh, and conversion failures swap the current
 * item for a download source.
 */
package com.box.androidsdk.preview.player;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.box.androidsdk.content.BoxFutureTask;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.models.BoxSharedLinkSession;
import com.box.androidsdk.content.requests.BoxResponse;
import com.box.androidsdk.content.utils.BoxLogUtils;
import com.box.androidsdk.preview.ext.BoxApiPreview;
import com.box.androidsdk.preview.ext.BoxPreviewUtils;
import com.box.androidsdk.preview.ext.MimeTypeHelper;
import com.box.androidsdk.preview.ext.PreviewController;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 *  A media controller using ExoPlayer
 */
public class BoxExoPlayer implements BoxMediaControls {

    /**
     * Index i here matches window i of concatenatingSource; getCurrentFile, setPlayIndex and
     * reloadCurrentSource rely on that match.
     */
    final List<BoxFile> files = new ArrayList<>();
    /**
     * A copy-on-write set, so listeners can be added or removed while a notification loop is
     * iterating.
     */
    final Set<BoxMediaListener> listeners = new CopyOnWriteArraySet<>();

    SimpleExoPlayer player;
    private PreviewController previewController;
    BoxSession session;

    /**
     * Rebuilt on each rebuildPlaylist; reloadCurrentSource reuses the latest instance for its
     * replacement source.
     */
    private DefaultDataSourceFactory dataSourceFactory;
    /**
     * Kept so that refreshSession can write a new token into the headers of this same factory
     * after a refresh.
     */
    private DefaultHttpDataSourceFactory httpDataSourceFactory;

    private final ConcatenatingMediaSource concatenatingSource;

    private final PlayerControlView.VisibilityListener visibilityListener = new PlayerControlView.VisibilityListener() {
        @Override
        public void onVisibilityChange(int visibility) {
            // Any visibility other than GONE, including INVISIBLE, is reported as visible.
            boolean visible = visibility != View.GONE;
            for (BoxMediaListener listener : listeners) {
                listener.onControllerVisibilityChanged(visible);
            }
        }
    };

    /**
     * Only creates the empty playlist source; the player does not exist until a PreviewController
     * is set.
     */
    BoxExoPlayer() {
        super();
        concatenatingSource = new ConcatenatingMediaSource();
    }

    /**
     * Sets up a media stream for the given file
     * @param previewController PreviewController
     * @param boxFile file to be played
     */
    public BoxExoPlayer(PreviewController previewController, BoxFile boxFile) {
        // Order matters: the controller must be set first, because rebuildPlaylist needs both the
        // session and the player that setPreviewController creates.
        this(previewController);
        files.add(boxFile);
        rebuildPlaylist();
    }

    private BoxExoPlayer(PreviewController previewController) {
        this();
        setPreviewController(previewController);
    }

    /**
     * Returns false without changing anything if a controller is already set and another non-null
     * one is passed. Passing null clears the files and the session, and also returns false; the
     * player is left as it is. A non-null controller supplies the session and creates the player
     * once.
     */
    boolean setPreviewController(PreviewController e) {
        if (previewController != null && e != null) {
            return false;
        }
        previewController = e;
        if (previewController == null) {
            files.clear();
            session = null;
            return false;
        } else {
            session = previewController.getSession();
            if (player == null) {
                initPlayer();
            }
        }
        return true;
    }

    private static void applyAuthHeaders(BoxSession session, DefaultHttpDataSourceFactory factory) {
        // Each request carries the session token as a Bearer header; calling this again overwrites
        // the same keys in place.
        factory.getDefaultRequestProperties().set(
                "Authorization", "Bearer " + session.getAuthInfo().accessToken());
        if (session instanceof BoxSharedLinkSession) {
            BoxSharedLinkSession sharedLinkSession = (BoxSharedLinkSession) session;
            // For shared-link sessions, a BoxApi header is added only when the link is non-empty.
            // For example, link L with password p gives "shared_link=L&shared_link_password=p". An
            // empty password leaves out the second part.
            if (!TextUtils.isEmpty(sharedLinkSession.getSharedLink())) {
                String boxApi = String.format(Locale.ENGLISH,
                        "shared_link=%s", sharedLinkSession.getSharedLink());
                if (!TextUtils.isEmpty(sharedLinkSession.getPassword())) {
                    boxApi += String.format(Locale.ENGLISH, "&shared_link_password=%s",
                            sharedLinkSession.getPassword());
                }
                factory.getDefaultRequestProperties().set("BoxApi", boxApi);
            }
        }
    }

    /**
     * Stops and clears the player, then rebuilds every source from the files list with freshly
     * built factories. It expects a non-empty list, because files.get(0) is read at the end to
     * choose the audio attributes.
     */
    void rebuildPlaylist() {
        // Passing true resets the player so that it drops its old media source before the playlist
        // is cleared.
        player.stop(true);
        concatenatingSource.clear();
        httpDataSourceFactory = new DefaultHttpDataSourceFactory(session.getUserAgent(), null);
        applyAuthHeaders(session, httpDataSourceFactory);
        dataSourceFactory = new DefaultDataSourceFactory(session.getApplicationContext(),
                null, httpDataSourceFactory);

        MediaSource mediaSource;
        for (BoxFile boxFile : files) {
            if (MimeTypeHelper.isVideoFile(boxFile)) {
                mediaSource = new BoxVideoMediaSource(boxFile,
                        previewController, dataSourceFactory);
                concatenatingSource.addMediaSource(mediaSource);
                continue;
            }
            // Files that are not videos are streamed through a plain extractor source.
            Uri uri = resolvePlaybackUri(boxFile);
            mediaSource = createExtractorSource(uri);
            concatenatingSource.addMediaSource(mediaSource);
        }
        updateAudioAttributes(files.get(0));
    }

    /**
     * Creates a media source using URI specified.
     *
     * @param uri A media uri to be played
     * @return The MediaSource
     */
    private MediaSource createExtractorSource(Uri uri) {
        // Unlike createDownloadSource, these sources use PreviewLoadErrorHandlingPolicy for load
        // errors.
        return new ExtractorMediaSource.Factory(dataSourceFactory)
                .setLoadErrorHandlingPolicy(new PreviewLoadErrorHandlingPolicy())
                .createMediaSource(uri);
    }

    /**
     * The content type comes only from the first file's extension: audio gives MUSIC, video gives
     * MOVIE, and anything else, or a null file, gives UNKNOWN. Passing true lets ExoPlayer handle
     * audio focus.
     */
    private void updateAudioAttributes(BoxFile firstFile) {
        int contentType = C.CONTENT_TYPE_UNKNOWN;
        if (firstFile != null) {
            String extension = BoxPreviewUtils.getExtension(firstFile);
            if (MimeTypeHelper.isAudioExtension(extension)) {
                contentType = C.CONTENT_TYPE_MUSIC;
            } else if (MimeTypeHelper.isVideoExtension(extension)) {
                contentType = C.CONTENT_TYPE_MOVIE;
            }
        }
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(contentType).build();

        player.setAudioAttributes(attributes, true);
    }

    /**
     * Resolves a playback uri to use. If cached file
     * exists, playback uri will be from local cache storage,
     * otherwise from Box API.
     *
     * @param boxFile file to be played
     * @return The resolved playback uri
     */
    private Uri resolvePlaybackUri(BoxFile boxFile) {
        // First check if file is cached
        Uri uri = getCachedPreviewUri(boxFile);
        // Fallback order: local cached preview file, then the preview URL when the file has a
        // preview extension, then the raw content URL.
        if (uri == null) {
            //if cache was miss
            BoxApiPreview.Extensions extension = BoxPreviewUtils.getPreviewExtension(boxFile);
            if (extension != null) {
                //Files with a preview representation use the preview url
                String url = previewController.getApiPreview().getPreviewUrlNoAccess(boxFile.getId(), extension);
                uri = Uri.parse(url);
            } else {
                //Otherwise stream the content url
                String url = previewController.getApiPreview().getContentUrlNoAccess(boxFile.getId());
                uri = Uri.parse(url);
            }
        }
        return uri;
    }


    /**
     * Sets the play index
     * @param target The play target index
     */
    public void setPlayIndex(int target) {

        // Targets past the end, or pointing at a null entry, are ignored. A negative target is not
        // checked and would reach files.get and throw.
        if (files.size() <= target || files.get(target) == null) {
            return;
        }

        // Seek to the start of the target window
        player.seekTo(target, 0);
    }

    /**
     * Get cached local uri
     * - eg. previewed files
     *
     * @param boxFile file to be played
     * @return The uri to stream from local cached file, null if no cache
     */
    private Uri getCachedPreviewUri(BoxFile boxFile) {
        Uri url = null;
        File file = previewController.getStorage().getCachedPreviewFile(boxFile, null);
        if (file != null && file.exists()) {
            url = Uri.parse(file.getAbsoluteFile().toURI().toString());
        }
        return url;
    }

    private void initPlayer() {
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();

        DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        // Uses the session's application context, so the session must be set before this runs.
        player = ExoPlayerFactory.newSimpleInstance(session.getApplicationContext(), trackSelector);
        player.addListener(createPlayerEventListener());
    }

    /**
     * Package-private, so a different listener can be supplied in place of this one.
     */
    PlayerEventListener createPlayerEventListener() {
        return new PlayerEventListener(listeners);
    }

    @Override
    public void release() {
        // After this the player field is null, so the other methods that touch the player must not
        // be called on this instance.
        player.release();
        player = null;
        listeners.clear();
    }

    public BoxFile getCurrentFile() {
        // The window index is checked against the files list, so an index with no matching file
        // returns null.
        if (player.getCurrentWindowIndex() >= 0 && player.getCurrentWindowIndex() < files.size()) {
            return files.get(player.getCurrentWindowIndex());
        }
        return null;
    }

    @Override
    public void start() {
        // Prepares only when the player is not READY. This covers the first start and a restart
        // after an error or after refreshSession. The two false flags keep the current position
        // and state.
        if (player.getPlaybackState() != Player.STATE_READY) {
            player.prepare(concatenatingSource, false, false);
        }
        player.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        player.setPlayWhenReady(false);
    }


    protected static MediaSource createDownloadSource(PreviewController mPreviewController,
                                                      DataSource.Factory dataSourceFactory,
                                                      BoxFile boxFile) {
        String downloadUrl = mPreviewController.getApiPreview().getAuthenticatedDownloadUrl(boxFile);
        // Without an authenticated download URL, the error is logged and the unauthenticated
        // content URL is used, which relies on the factory's Authorization header.
        if (downloadUrl == null) {
            BoxLogUtils.e("Using wrong Download Source!", "box file missing authenticated download url! " + boxFile.getId());
            downloadUrl = mPreviewController.getApiPreview().getContentUrlNoAccess(boxFile.getId());
        }
        Uri uri = Uri.parse(downloadUrl);

        return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
    }

    @Override
    public boolean isPlaying() {
        // True while buffering or ready with play-when-ready set; IDLE and ENDED always count as
        // not playing.
        int state = player.getPlaybackState();
        return state != Player.STATE_IDLE
                && state != Player.STATE_ENDED
                && player.getPlayWhenReady();
    }

    @Override
    public void addMediaListener(BoxMediaListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeMediaListener(BoxMediaListener listener) {
        listeners.remove(listener);
    }

    /**
     * Attaches the current player. If the player is replaced later, the view still refers to the
     * old one.
     */
    public void setPlayerView(PlayerView playerView) {
        if (playerView != null) {
            playerView.setPlayer(player);
            playerView.setControllerVisibilityListener(visibilityListener);
        }
    }

    public void setPlayerControl(PlayerControlView playerControlView) {
        if (playerControlView != null) {
            playerControlView.setPlayer(player);
        }
    }

    /**
     * READY is split into PLAYING or PAUSED by playWhenReady. An unrecognised playbackState
     * returns null, and that null is passed on to the listeners unchanged.
     */
    BoxMediaListener.MediaState toMediaState(boolean playWhenReady, int playbackState) {
        BoxMediaListener.MediaState nextState = null;
        switch (playbackState) {
            case Player.STATE_IDLE:
                nextState = BoxMediaListener.MediaState.STATE_IDLE;
                break;
            case Player.STATE_BUFFERING:
                nextState = BoxMediaListener.MediaState.STATE_BUFFERING;
                break;
            case Player.STATE_READY:
                if (playWhenReady) {
                    nextState = BoxMediaListener.MediaState.STATE_PLAYING;
                } else {
                    nextState = BoxMediaListener.MediaState.STATE_PAUSED;
                }

                break;
            case Player.STATE_ENDED:
                nextState = BoxMediaListener.MediaState.STATE_ENDED;
                break;
            default:
                break;
        }
        return nextState;
    }

    /**
     * Inner class, so it reaches the player, files, sources and controller of the enclosing
     * instance directly.
     */
    class PlayerEventListener implements Player.EventListener  {
        private final Set<BoxMediaListener> listeners;
        PlayerEventListener(Set<BoxMediaListener> listeners) {
            this.listeners = listeners;
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            BoxMediaListener.MediaState nextState = toMediaState(playWhenReady, playbackState);
            notifyStateChanged(nextState);
        }

        @Override
        public void onPlayerError(ExoPlaybackException exoPlayerException) {
            BoxPlayerError error;
            //Refresh the session on expired tokens, reload the current source on conversion errors
            if (exoPlayerException.type == ExoPlaybackException.TYPE_SOURCE) {
                if (BoxPreviewUtils.isTokenExpired(exoPlayerException.getCause())) {
                    refreshSession();
                    return;
                } else if (BoxPreviewUtils.isConversionException(exoPlayerException.getCause())) {
                    reloadCurrentSource();
                    return;
                } else if(isNetworkError(exoPlayerException)) {
                    error = new BoxPlayerError(
                            BoxPlayerError.ErrorType.NETWORK_ERROR, exoPlayerException.getCause());
                } else {
                    error = new BoxPlayerError(
                            BoxPlayerError.ErrorType.SOURCE_ERROR, exoPlayerException.getCause());
                }
            } else if (exoPlayerException.type == ExoPlaybackException.TYPE_RENDERER) {
                error = new BoxPlayerError(
                        BoxPlayerError.ErrorType.PLAYER_ERROR, exoPlayerException.getCause());
            } else {
                error = new BoxPlayerError(
                        BoxPlayerError.ErrorType.UNKNOWN_ERROR, exoPlayerException.getCause());
            }

            notifyError(error);
        }

        /**
         * Replaces the failing window with a direct download source at the same index. It then
         * re-prepares, resetting the position to the start while keeping the playlist.
         */
        private void reloadCurrentSource() {
            int currentWindow = player.getCurrentWindowIndex();

            concatenatingSource.removeMediaSource(currentWindow);

            BoxFile boxFile = files.get(currentWindow);
            MediaSource newDownloadSource = createDownloadSource(previewController, dataSourceFactory, boxFile);
            concatenatingSource.addMediaSource(currentWindow, newDownloadSource);

            player.prepare(concatenatingSource, true, false);
        }

        private void refreshSession() {
            // The completion callback may arrive off the main thread, so the player work is posted
            // to the main looper.
            session.refresh().addOnCompletedListener(new BoxFutureTask.OnCompletedListener<BoxSession>() {
                @Override
                public void onCompleted(final BoxResponse<BoxSession> response) {
                    //Pass on to the main thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Does nothing if the player was released, or paused by the user,
                            // while the refresh was running.
                            if (player != null && player.getPlayWhenReady()) {
                                if (response.isSuccess()) {
                                    // Writes the new token into the existing HTTP factory, so data
                                    // sources opened after this use it. start() then re-prepares,
                                    // because the failed player is no longer READY.
                                    applyAuthHeaders(session, httpDataSourceFactory);
                                    start();
                                } else {
                                    BoxPlayerError sessionRefreshFailedError = new BoxPlayerError(
                                            BoxPlayerError.ErrorType.NETWORK_ERROR, response.getException());

                                    notifyError(sessionRefreshFailedError);
                                }
                            }
                        }
                    });
                }
            });
        }

        private boolean isNetworkError(ExoPlaybackException exoPlayerException) {
            // Compares exact classes, so subclasses of HttpDataSourceException fall through to
            // SOURCE_ERROR.
            return exoPlayerException.getCause().getClass().equals(
                    HttpDataSource.HttpDataSourceException.class);
        }

        private void notifyError(BoxPlayerError error) {
            for (BoxMediaListener listener : listeners) {
                listener.onMediaError(error);
            }
        }

        private void notifyStateChanged(BoxMediaListener.MediaState nextState) {
            for (BoxMediaListener listener : listeners) {
                listener.onMediaStateChanged(nextState);
            }
        }
    }
}
