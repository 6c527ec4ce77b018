/*
 * Plays Box audio files through the ExoPlayer-based parent player and keeps a foreground service
 * and a media notification in step with playback. It follows the shared PreviewRepo: for each
 * container of repos that appears, it watches that container's selected item and item list. A new
 * list of audio files replaces the playlist and starts playback, and a new selection moves the
 * play index. A null container resets the player, stops the service and detaches every observer.
 * The notification adapter shows titles, artists and artwork from an audio file cache, filling the
 * cache from the current tracks' ID3 frames on the preview controller when no entry exists yet.
 */
package com.box.androidsdk.preview.player;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.lifecycle.Observer;

import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.preview.R;
import com.box.androidsdk.preview.cache.BoxAudioFileCache;
import com.box.androidsdk.preview.ext.BoxAudioFile;
import com.box.androidsdk.preview.ext.BoxPreviewUtils;
import com.box.androidsdk.preview.ext.MimeTypeHelper;
import com.box.androidsdk.preview.ext.PreviewController;
import com.box.androidsdk.preview.services.MediaPlayerService;
import com.box.androidsdk.preview.viewmodel.BoxFolderRepo;
import com.box.androidsdk.preview.viewmodel.PreviewRepo;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.id3.ApicFrame;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.android.exoplayer2.util.Util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * <p>
 * MediaPlayer wrapper for the box api.
 * Assumes any file passed is a box file.
 * </p>
 */
public class BoxServicePlayer extends BoxExoPlayer {

    /**
     * Kept as a single field so that the same instance is both added to and removed from the
     * PreviewRepo's current repos.
     */
    private final ReposObserver reposObserver = new ReposObserver();
    /**
     * Main-thread handler; LiveData observer removals are posted here because LiveData only allows
     * removeObserver on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Derived from the parent class's simple name, and used as the notification id, as the channel
     * id string and as the PendingIntent request code.
     */
    private static final int NOTIF_ID = BoxExoPlayer.class.getSimpleName().hashCode();
    private PlayerNotificationManager notificationManager;
    private PendingIntent contentIntent;
    /**
     * Last audio selection accepted by ItemPositionRepoObserver; while it is null, onTracksChanged
     * does nothing beyond the parent's handling.
     */
    private BoxFolderRepo.BoxItemPosition itemPosition;
    private BoxAudioFileCache audioFileCache;
    /**
     * File seen at the previous track change; the content intent is rebuilt only when this
     * changes, and artwork loading only starts once it matches the current file.
     */
    private BoxFile lastFile = null;
    /**
     * Container whose item list was last applied; its controller builds content intents and runs
     * artwork loading.
     */
    private PreviewRepo.RepoContainer repoContainer;
    /**
     * Notification last posted by the manager, reused to bring the service back to the foreground
     * when playback resumes.
     */
    private Notification notification;
    private MediaPlayerService mediaService;

    /**
     * Registers one selected-item observer and one item-list observer per distinct container,
     * because both observer types compare equal by their container.
     */
    private class ReposObserver implements Observer<PreviewRepo.RepoContainer> {
        private final HashSet<ItemPositionRepoObserver> itemPositionObservers = new HashSet<>();
        private final HashSet<FilteredListRepoObserver> filteredListObservers = new HashSet<>();

        @Override
        public void onChanged(@Nullable PreviewRepo.RepoContainer repos) {
            if (repos != null) {
                // New observer objects are built on every change; HashSet.add returns false when
                // one for the same container is already held, so observeForever is never called
                // twice for a container.
                ItemPositionRepoObserver posObserver = new ItemPositionRepoObserver(repos);
                FilteredListRepoObserver filteredListObserver = new FilteredListRepoObserver(repos);

                if (itemPositionObservers.add(posObserver)) {
                    repos.getFolderRepo().getSelectedItem().observeForever(posObserver);
                }
                if (filteredListObservers.add(filteredListObserver)) {
                    repos.getFolderRepo().getItems().observeForever(filteredListObserver);
                }
            } else {
                // A null container means no preview is active, so playback and the service are
                // shut down.
                initPlayer();
            }

        }

        /**
         * The removal is posted to the main handler, so it runs later on the main thread even when
         * called from elsewhere.
         */
        void removeObservers() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The sets are cleared after removal, so a container seen again later is
                    // observed anew.
                    for (ItemPositionRepoObserver observer : itemPositionObservers) {
                        observer.getRepoContainer().getFolderRepo().getSelectedItem().removeObserver(observer);
                    }
                    for (FilteredListRepoObserver observer : filteredListObservers) {
                        observer.getRepoContainer().getFolderRepo().getItems().removeObserver(observer);
                    }
                    itemPositionObservers.clear();
                    filteredListObservers.clear();
                }
            });
        }
    }

    /**
     * Init this player. Reset the value of each property. Stop the notification service and the playing.
     */
    private void initPlayer() {
        itemPosition = null;
        lastFile = null;
        repoContainer = null;
        // stop(true) also resets the player's position and playlist, not just playback.
        player.stop(true);
        if (mediaService != null) {
            // Passing true removes the notification along with the foreground state.
            mediaService.stopForeground(true);
            mediaService.stopSelf();
            mediaService = null;
        }
        // Calls the parent directly so the override, which would turn repo observing back on, is
        // skipped.
        super.setPreviewController(null);
        setRepoObserving(false);
    }

    /**
     * Promotes the service to the foreground as soon as the manager posts its notification, and
     * keeps the notification for later resumes.
     */
    private final PlayerNotificationManager.NotificationListener notificationListener = new PlayerNotificationManager.NotificationListener() {
        @Override
        public void onNotificationStarted(int notificationId, Notification notification) {
            BoxServicePlayer.this.notification = notification;
            if (mediaService != null) {
                mediaService.startForeground(notificationId, notification);
            }
        }

        @Override
        public void onNotificationCancelled(int notificationId) {
            // Drops the service reference; the next STATE_PLAYING change calls startService again.
            mediaService.stopSelf();
            mediaService = null;
        }
    };

    /**
     * Repo observing starts only when the parent accepts the controller; a rejected controller
     * leaves the observing state unchanged.
     */
    @Override
    boolean setPreviewController(PreviewController controller) {
        if(super.setPreviewController(controller)) {
            setRepoObserving(true);
            return true;
        }
        return false;
    }

    /**
     * The cache is stored only when the controller is accepted, so a false result keeps any
     * earlier cache.
     */
    public synchronized boolean init(PreviewController ctrl, BoxAudioFileCache audioFileCache) {
        if (setPreviewController(ctrl)) {
            this.audioFileCache = audioFileCache;
            return true;
        }
        return false;
    }

    /**
     * Turning observing off first queues removal of the per-container observers and then queues
     * removal of reposObserver, so the handler detaches the children before the parent.
     */
    private void setRepoObserving(boolean on) {
        if (on) {
            PreviewRepo.getInstance().getCurrentRepos().observeForever(reposObserver);
        } else {
            reposObserver.removeObservers();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    PreviewRepo.getInstance().getCurrentRepos().removeObserver(reposObserver);
                }
            });
        }
    }

    /**
     * Passes the foreground media service to this player and sets up the notification.
     *
     * @param mediaService the service that hosts the playback notification
     */
    public void setService(MediaPlayerService mediaService) {
        // The notification is built only here, so it exists once a service has been handed over.
        this.mediaService = mediaService;
        initNotification();
    }

    @Override
    void rebuildPlaylist() {
        // The foreground service is started after every playlist rebuild, so that it is running
        // when playback begins.
        super.rebuildPlaylist();
        startService();
    }

    private void startService() {
        Context context = session.getApplicationContext();
        Intent svc = new Intent(context, MediaPlayerService.class);
        // ExoPlayer's Util uses startForegroundService on API 26 and above and startService below
        // that.
        Util.startForegroundService(context, svc);
    }

    private void initNotification() {
        Context context = session.getApplicationContext();
        // The channel id is the notification id as a string, and the channel name comes from a
        // string resource.
        notificationManager = PlayerNotificationManager.createWithNotificationChannel(
                context,
                String.valueOf(NOTIF_ID),
                R.string.audio_channel,
                NOTIF_ID,
                new AudioDescriptionAdapter(context));
        notificationManager.setNotificationListener(notificationListener);
        notificationManager.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        notificationManager.setColorized(false);
        notificationManager.setUseChronometer(false);
        // Zero increments make the manager leave out the fast-forward and rewind actions.
        notificationManager.setFastForwardIncrementMs(0);
        notificationManager.setRewindIncrementMs(0);
        notificationManager.setSmallIcon(R.drawable.ic_notification_box);
        notificationManager.setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE);
        // A null stop action means no stop button is shown.
        notificationManager.setStopAction(null);
        // Stays ongoing while playing; onMediaStateChanged clears it on pause, idle or end so the
        // user can dismiss the notification.
        notificationManager.setOngoing(true);
        notificationManager.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        // The player is attached last, after all settings are applied, so the manager starts
        // posting with the final configuration.
        notificationManager.setPlayer(player);
    }

    @Override
    PlayerEventListener createPlayerEventListener() {
        // Factory hook used by the parent so that its event listener also drives the service and
        // notification.
        return new ServicePlayerEventListener(listeners);
    }

    private class ServicePlayerEventListener extends PlayerEventListener {

        ServicePlayerEventListener(Set<BoxMediaListener> listeners) {
            super(listeners);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // toMediaState can return null for state combinations it does not map, and those skip
            // service handling.
            BoxMediaListener.MediaState toMediaState = toMediaState(playWhenReady, playbackState);
            if (toMediaState != null) {
                onMediaStateChanged(toMediaState);
            }

            super.onPlayerStateChanged(playWhenReady, playbackState);
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            super.onTracksChanged(trackGroups, trackSelections);

            BoxFile currentFile                                          = getCurrentFile();
            if(BoxServicePlayer.this.itemPosition == null) return;
            // When the player moves on by itself, such as auto-advancing from track 0 to track 1,
            // the selection in the folder repo is updated to match. An idle player is excluded.
            if(!currentFile.getId().equals(itemPosition.getItem().getId()) &&  player.getPlaybackState() != Player.STATE_IDLE) {
                // ItemPositionRepoObserver then receives this same file as the current file and
                // does not seek again.
                repoContainer.getFolderRepo().changeSelectedItem(
                        currentFile,
                        player.getCurrentWindowIndex());
            }
            // Comparison is by id, so a content intent is built once for each new file rather than
            // on every track event.
            if(lastFile == null || !lastFile.getId().equals(currentFile.getId())) {
                contentIntent = createContentIntent(
                        currentFile,
                        BoxServicePlayer.this.repoContainer.getPreviewController(),
                        itemPosition
                );
            }
            lastFile = currentFile;
        }
    }


    /**
     * Playing starts the service or brings it back to the foreground with the stored notification.
     * Paused, idle and ended leave the foreground but keep the notification, because
     * stopForeground(false) does not remove it.
     */
    private void onMediaStateChanged(@NonNull BoxMediaListener.MediaState mediaSate) {
        if (mediaSate == BoxMediaListener.MediaState.STATE_PLAYING) {
            if (mediaService == null) {
                startService();
            } else {
                mediaService.startForeground(NOTIF_ID, notification);
            }
        } else if (mediaSate == BoxMediaListener.MediaState.STATE_PAUSED
                || mediaSate == BoxMediaListener.MediaState.STATE_IDLE
                || mediaSate == BoxMediaListener.MediaState.STATE_ENDED) {
            if (notificationManager != null) {
                notificationManager.setOngoing(false);
            }
            if (mediaService != null) {
                mediaService.stopForeground(false);
            }
        }
    }

    /**
     * Supplies the notification's title, text, artwork and tap intent for the current file.
     */
    private class
    AudioDescriptionAdapter implements PlayerNotificationManager.MediaDescriptionAdapter {

        private final Bitmap defaultArtwork;

        private AudioDescriptionAdapter(Context context) {
            // Decoded once for each adapter and returned whenever no cached thumbnail exists.
            defaultArtwork = BitmapFactory.decodeResource(context.getApplicationContext().getResources(),
                    R.drawable.box_previewsdk_album_art);
        }

        @Override
        public String getCurrentContentTitle(Player player) {
            // A cached ID3 title wins over the Box file name; the result is null when there is
            // neither.
            String defaultText = null;
            BoxFile file = getCurrentFile();
            if (file != null) {
                defaultText = file.getName();
            }
            BoxAudioFile audioFile = getCurrentAudioFile();
            if (audioFile != null) {
                String audioTitle = audioFile.getTitle();
                if (audioTitle != null) {
                    defaultText = audioTitle;
                }
            }
            return defaultText;
        }

        @Nullable
        @Override
        public PendingIntent createCurrentContentIntent(Player player) {
            // Built in onTracksChanged, so it stays null until the first track change with a known
            // selection.
            return contentIntent;
        }

        @Nullable
        @Override
        public String getCurrentContentText(Player player) {
            // Returns the cached artist, or an empty string rather than null when there is none.
            String albumText = "";
            BoxAudioFile audioFile = getCurrentAudioFile();
            if (audioFile != null) {
                String audioAlbum = audioFile.getArtist();
                if (audioAlbum != null) {
                    albumText = audioAlbum;
                }
            }
            return albumText;
        }

        @Nullable
        @Override
        public Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback) {
            // Loading starts only when the cache has no entry, onTracksChanged has already
            // recorded this exact file object, the player is ready and at least one track is
            // selected. Until then, the default or cached image is returned. The loader later
            // reports new artwork through the callback.
            final BoxAudioFile audioFile = getCurrentAudioFile();
            if (audioFile == null
                    && BoxServicePlayer.this.getCurrentFile() == lastFile
                    && player.getPlaybackState() == Player.STATE_READY
                    && hasTrackSelections(player)) {
                // Current file doesn't exist in cache yet. Either we're still loading stream metadata
                // or nothing is found.
                repoContainer.getPreviewController().execute(
                        createArtworkLoader(BoxServicePlayer.this.getCurrentFile(), player, callback));
            }
            Bitmap artwork = defaultArtwork;
            if (audioFile != null && audioFile.getThumbnail() != null) {
                artwork = audioFile.getThumbnail();
            }
            return artwork;
        }

        /**
         * True as soon as any renderer slot has a selection; an empty array gives false.
         */
        private boolean hasTrackSelections(Player player) {
            TrackSelectionArray selections = player.getCurrentTrackSelections();
            for (int i = 0; i < selections.length; i++) {
                if (selections.get(i) != null) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Scans every selected format's metadata and decodes the first APIC picture frame found.
         * The result is null when there is none or when decoding fails.
         */
        private Bitmap extractArtwork(TrackSelectionArray selections) {
            for (int i = 0; i < selections.length; i++) {
                TrackSelection selection = selections.get(i);
                if (selection != null) {
                    for (int j = 0; j < selection.length(); j++) {
                        Metadata metadata = selection.getFormat(j).metadata;
                        if (metadata != null) {
                            for (int k = 0; k < metadata.length(); k++) {
                                final Metadata.Entry entry = metadata.get(k);
                                if (entry instanceof ApicFrame) {
                                    final ApicFrame apic = (ApicFrame) entry;
                                    return BitmapFactory.decodeByteArray(
                                            apic.pictureData, 0, apic.pictureData.length);
                                }
                            }
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Returns the value of the first text frame whose id is in possibleIds, searching in
         * selection, format and entry order, or null when none match.
         */
        private String extractTextMetadata(TrackSelectionArray selections, Set<String> possibleIds) {
            for (int i = 0; i < selections.length; i++) {
                TrackSelection selection = selections.get(i);
                if (selection != null) {
                    for (int j = 0; j < selection.length(); j++) {
                        Metadata metadata = selection.getFormat(j).metadata;
                        if (metadata != null) {
                            for (int k = 0; k < metadata.length(); k++) {
                                final Metadata.Entry entry = metadata.get(k);
                                if (entry instanceof TextInformationFrame) {
                                    final TextInformationFrame txt = (TextInformationFrame) entry;
                                    if (possibleIds.contains(txt.id)) {
                                        return txt.value;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return null;
        }

        private Runnable createArtworkLoader(final BoxFile file, Player player, final PlayerNotificationManager.BitmapCallback callback) {
            // The selections are captured on the calling thread, so the runnable reads the tracks
            // as they were when it was created and never touches the player.
            final TrackSelectionArray selections
                    = new TrackSelectionArray(player.getCurrentTrackSelections().getAll());
            return new Runnable() {
                @Override
                public void run() {
                    // Four-character ids are the ID3v2.3 and v2.4 title and lead artist frames;
                    // three-character ids are their ID3v2.2 forms.
                    final Set<String> titleFrameIds = new HashSet<>(Arrays.asList("TIT2", "TT2"));
                    final Set<String> artistFrameIds = new HashSet<>(Arrays.asList("TPE1", "TP1"));
                    // A null file produces no cache entry, so the loader runs again on a later
                    // icon request.
                    if (file != null) {
                        // Add what we loaded to our cache.
                        BoxAudioFile audioFile = new BoxAudioFile(file);
                        String title = extractTextMetadata(selections, titleFrameIds);
                        if (title != null && !title.isEmpty()) {
                            audioFile.setTitle(title);
                        }
                        String artist = extractTextMetadata(selections, artistFrameIds);
                        if (artist != null && !artist.isEmpty()) {
                            audioFile.setArtist(artist);
                        }
                        final Bitmap artwork = extractArtwork(selections);
                        if (artwork != null) {
                            audioFile.setThumbnail(artwork);
                        }
                        // An entry is cached even when no frames were found, so later icon
                        // requests see a non-null audio file and do not start another load.
                        audioFileCache.cacheAudioFile(audioFile);
                        // Without artwork the callback is skipped and the notification keeps the
                        // image already returned.
                        if (artwork != null) {
                            callback.onBitmap(artwork);
                        }
                    }
                }
            };
        }

        @Nullable
        private BoxAudioFile getCurrentAudioFile() {
            // The cache is keyed by the current playlist file; a missing entry returns null, which
            // the adapter treats as not loaded.
            final BoxFile file = BoxServicePlayer.this.getCurrentFile();
            return audioFileCache.getAudioFile(file);
        }
    }

    /**
     * Moves playback to the item selected in one container's folder repo, provided that item is
     * audio.
     */
    private class ItemPositionRepoObserver implements Observer<BoxFolderRepo.BoxItemPosition> {
        private final PreviewRepo.RepoContainer repoContainer;

        ItemPositionRepoObserver(PreviewRepo.RepoContainer repoContainer) {
            this.repoContainer = repoContainer;
        }

        @Override
        public void onChanged(@Nullable BoxFolderRepo.BoxItemPosition newItemInfo) {
            // Selections are ignored until an item list has filled the playlist.
            if (newItemInfo != null && !files.isEmpty()) {
                // A repeat of the selection already held, with the same position and id, is
                // ignored.
                if (itemPosition != null
                        && newItemInfo.getPosition() == itemPosition.getPosition()
                        && newItemInfo.getItem().getId().equals(itemPosition.getItem().getId())) {
                    return;
                }

                // Non-audio selections leave itemPosition and playback untouched.
                if (MimeTypeHelper.isAudioFile(newItemInfo.getItem())) {
                    itemPosition = newItemInfo;

                    // Assumes the selected position falls within the playlist; exists checks that
                    // the playlist holds the selected file at that index.
                    BoxFile itemFile = files.get(itemPosition.getPosition());
                    boolean exists = itemFile.getId().equals(itemPosition.getItem().getId());
                    boolean sameFile = getCurrentFile() != null && itemPosition.getItem().getId().equals(getCurrentFile().getId());

                    // If the playlist differs at that index, or the item is already playing,
                    // playback only resumes when play-when-ready is set but nothing is playing.
                    // For example, with playlist [A,B,C] playing A, selecting B at position 1
                    // takes the else branch and seeks to index 1.
                    if (!exists || sameFile) {
                        if (!isPlaying() && player.getPlayWhenReady()) {
                            start();
                        }
                    } else {
                        setPlayIndex(itemPosition.getPosition());
                        // Seeking alone does not restart a stopped player, so an idle player is
                        // started explicitly.
                        if (player.getPlaybackState() == Player.STATE_IDLE) {
                            start();
                        }
                    }
                }
            }
        }

        PreviewRepo.RepoContainer getRepoContainer() {
            return repoContainer;
        }

        // Important to implement hash and equals for comparison with other objects
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof BoxServicePlayer.ItemPositionRepoObserver)) {
                return false;
            }
            return getRepoContainer().equals(((BoxServicePlayer.ItemPositionRepoObserver) obj).getRepoContainer());
        }

        @Override
        public int hashCode() {
            return getRepoContainer().hashCode();
        }
    }

    /**
     * Replaces the playlist with one container's item list when that list holds audio.
     */
    private class FilteredListRepoObserver implements Observer<List<BoxFile>> {
        private final PreviewRepo.RepoContainer repoContainer;

        FilteredListRepoObserver(PreviewRepo.RepoContainer repoContainer) {
            this.repoContainer = repoContainer;
        }

        @Override
        public void onChanged(@Nullable List<BoxFile> newFileList) {
            // Only non-empty lists whose first file is audio are taken; other lists are ignored.
            if (newFileList != null && newFileList.size() > 0 && MimeTypeHelper.isAudioFile(newFileList.get(0))) {
                // Matching ids mean the playlist is already current, so playback is not rebuilt or
                // restarted.
                if (BoxPreviewUtils.isSameListOfIds(files, newFileList)) return;
                BoxServicePlayer.this.repoContainer = getRepoContainer();
                files.clear();
                files.addAll(newFileList);
                // Setting the controller also turns repo observing on when the parent accepts it.
                BoxServicePlayer.this.setPreviewController(getRepoContainer().getPreviewController());
                // The session is swapped before the rebuild, because startService takes its
                // context from the session.
                BoxServicePlayer.this.session = getRepoContainer().getBoxSession();
                rebuildPlaylist();
                start();
            }
        }

        PreviewRepo.RepoContainer getRepoContainer() {
            return repoContainer;
        }

        // Important to implement hash and equals for comparison with other objects
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof BoxServicePlayer.FilteredListRepoObserver)) {
                return false;
            }
            return getRepoContainer().equals(((BoxServicePlayer.FilteredListRepoObserver) obj).getRepoContainer());
        }

        @Override
        public int hashCode() {
            return getRepoContainer().hashCode();
        }
    }

    /**
     * Finds the folder only when the selection carries a folder id, then asks the controller for
     * the activity intent to open when the notification is tapped.
     */
    private static PendingIntent createContentIntent(BoxFile file, PreviewController previewController, BoxFolderRepo.BoxItemPosition chachedItemPosition) {
        String currentFolderId = chachedItemPosition.getFolderId();
        BoxFolder currentFolder = null;
        if (currentFolderId != null) {
            currentFolder = BoxFolder.createFromId(currentFolderId);
        }
        BoxSession session = previewController.getSession();
        Intent intent = previewController.getNotificationContentIntent(	session.getApplicationContext(),
                session,
                file,
                currentFolder);
        // A fixed request code with FLAG_UPDATE_CURRENT makes each new intent update the extras of
        // the one existing PendingIntent instead of creating another.
        return PendingIntent.getActivity(session.getApplicationContext(), NOTIF_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
