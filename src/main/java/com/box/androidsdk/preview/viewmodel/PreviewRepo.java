/*
 * Holds one process-wide set of preview repositories for the signed-in user, published through a
 * static LiveData. init builds a new container when none exists or when the controller's session
 * belongs to a different user id, and release publishes null. Each container wires together the
 * controller, its session, a folder repository, an audio info repository and an audio file cache
 * built on that repository. It also registers an authentication listener that releases the
 * repositories when its user logs out while it is still the current container.
 */
package com.box.androidsdk.preview.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.box.androidsdk.content.auth.BoxAuthentication;
import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.preview.cache.BoxAudioFileCache;
import com.box.androidsdk.preview.ext.PreviewController;
import com.box.androidsdk.preview.player.BoxServicePlayer;

public class PreviewRepo {
    /**
     * Static and updated with postValue, so observers receive containers on the main thread.
     */
    private static final MutableLiveData<RepoContainer> currentRepos = new MutableLiveData<>();
    private final Object lock = new Object();
    private static final PreviewRepo instance = new PreviewRepo();
    private PreviewRepo() {}

    public static PreviewRepo getInstance() {
        return instance;
    }

    public LiveData<RepoContainer> getCurrentRepos() {
        return currentRepos;
    }

    /**
     * Compares user ids only, so a new session for the same user keeps the existing container; the
     * argument's session must be non-null.
     */
    private boolean isSameSession(BoxSession session) {
        RepoContainer previous = currentRepos.getValue();
        return (previous != null && previous.session != null && currentRepos.getValue().session.getUserId().equals(session.getUserId()));
    }

    private boolean isCurrent(RepoContainer container) {
        return container == currentRepos.getValue();
    }
    /**
     * Returns true only when it posts a new container; the lock keeps init and release from
     * interleaving their check and post.
     */
    public boolean init(PreviewController previewController) {
        boolean hasInit = false;
        synchronized (lock) {
            if (currentRepos.getValue() == null || !isSameSession(previewController.getSession())) {
                RepoContainer container = new RepoContainer(previewController);
                currentRepos.postValue(container);
                hasInit = true;
            }
        }
        return hasInit;
    }

    public void release() {
        synchronized (lock) {
            currentRepos.postValue(null);
        }
    }

    public static class RepoContainer {
        private final BoxSession session;
        private final PreviewController previewController;
        /**
         * A single static player is shared by every container, and getBoxServiceExoPlayer
         * re-initialises it with this container's controller and cache on each call.
         */
        private static final BoxServicePlayer player = new BoxServicePlayer();
        private final BoxFolderRepo folderRepo;
        private final AudioInfoRepo storageRepo;
        private final BoxAudioFileCache audioFileCache;
        final BoxAuthentication.AuthListener authListener;

        private RepoContainer(PreviewController previewController) {
            this.previewController = previewController;
            this.session = this.previewController.getSession();
            this.storageRepo = new AudioInfoRepo();
            // The audio info repository is created first so the controller's storage and the audio
            // cache both receive the same instance.
            this.previewController.getStorage().setPreviewStorageRepo(getStorageRepo());
            this.folderRepo = new BoxFolderRepo(previewController);
            this.audioFileCache = new BoxAudioFileCache(getStorageRepo());
            authListener =  new BoxAuthentication.AuthListener() {
                @Override
                public void onRefreshed(BoxAuthentication.BoxAuthenticationInfo info) {

                }

                @Override
                public void onAuthCreated(BoxAuthentication.BoxAuthenticationInfo info) {

                }

                @Override
                public void onAuthFailure(BoxAuthentication.BoxAuthenticationInfo info, Exception ex) {
                }

                // The identity check against the current value stops a logout seen by an older
                // container from clearing a newer one.
                @Override
                public void onLoggedOut(BoxAuthentication.BoxAuthenticationInfo info, Exception ex) {
                    if (PreviewRepo.getInstance().isCurrent(RepoContainer.this)) {
                        PreviewRepo.getInstance().release();
                    }
                }
            };
            // Registers with the global authentication singleton as soon as the container is
            // built, so logouts are tracked from creation onward.
            BoxAuthentication.getInstance().addListener(authListener);

        }
        public PreviewController getPreviewController() {
            return previewController;
        }

        public BoxSession getBoxSession() {
            return session;
        }

        public BoxFolderRepo getFolderRepo() {
            return folderRepo;
        }

        public BoxServicePlayer getBoxServiceExoPlayer() {
            player.init(previewController, audioFileCache);
            return player;
        }

        public BoxAudioFileCache getAudioFileCache() {
            return audioFileCache;
        }

        public AudioInfoRepo getStorageRepo() {
            return storageRepo;
        }


    }
}
