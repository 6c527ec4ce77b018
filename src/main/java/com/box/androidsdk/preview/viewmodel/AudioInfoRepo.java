/*
 * Keeps one LiveData per file id for an audio file's cover-art bitmap and one for its song name,
 * in two concurrent maps. The getters create an entry on first request and return that same
 * instance while it stays in the map. The notify methods push new values only to entries that
 * already exist. Each entry removes itself from its map when it loses its last active observer, so
 * the next getter call creates a fresh one, and for thumbnails loads the bitmap again from the
 * audio cache.
 */
package com.box.androidsdk.preview.viewmodel;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.preview.ext.BoxAudioFile;
import com.google.android.exoplayer2.util.Assertions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AudioInfoRepo {

    private final ConcurrentHashMap<String, BoxFileLiveData<Bitmap>> thumbnailLiveDatas = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, BoxFileLiveData<String>> songNameLiveDatas = new ConcurrentHashMap<>();



    public BoxFileLiveData<Bitmap> getThumbnail(@NonNull BoxFile boxFile) {
        BoxFileLiveData<Bitmap> bitmapLiveData = thumbnailLiveDatas.get(boxFile.getId());
        if (bitmapLiveData == null) {
            bitmapLiveData = new BoxFileLiveData<Bitmap>(boxFile.getId(), thumbnailLiveDatas);
            thumbnailLiveDatas.put(boxFile.getId(), bitmapLiveData);
            // The cached thumbnail is loaded only when a new entry is created; an existing entry
            // keeps its last posted value.
            postThumbnail(bitmapLiveData, boxFile);
        }
        return bitmapLiveData;
    }

    private void postThumbnail(BoxFileLiveData<Bitmap> liveData, BoxFile boxFile) {
        // With no current repos, no cached audio file or no thumbnail, nothing is posted, and the
        // LiveData stays empty until notifyThumbChanged.
        PreviewRepo.RepoContainer repoContainer = PreviewRepo.getInstance().getCurrentRepos().getValue();
        if (repoContainer == null) {
            return;
        }
        BoxAudioFile audioFile = repoContainer.getAudioFileCache().getAudioFile(boxFile);
        if (audioFile != null) {
            Bitmap bitmap = audioFile.getThumbnail();
            if (bitmap != null) {
                liveData.postValue(bitmap);
            }
        }
    }

    public void notifyThumbChanged(@NonNull BoxFile boxFile, @NonNull Bitmap bitmap){
        Assertions.checkNotNull(boxFile);
        Assertions.checkNotNull(bitmap);
        BoxFileLiveData<Bitmap> bitmapLiveData = thumbnailLiveDatas.get(boxFile.getId());
        // A missing entry means no one has asked for it or it went inactive, and the bitmap is
        // dropped.
        if (bitmapLiveData != null) {
            bitmapLiveData.postValue(bitmap);
        }
    }


    public BoxFileLiveData<String> getSongName(@NonNull BoxFile boxFile) {
        Assertions.checkNotNull(boxFile);
        BoxFileLiveData<String> boxFileStringLiveData = new BoxFileLiveData<>(boxFile.getId(),
                songNameLiveDatas);
        // putIfAbsent keeps a single instance per id even when callers race. A new instance holds
        // no value until notifySongNameChanged posts one.
        BoxFileLiveData<String> existingLiveData = songNameLiveDatas.putIfAbsent(boxFile.getId(), boxFileStringLiveData);
        return existingLiveData != null ? existingLiveData : boxFileStringLiveData;
    }

    public void notifySongNameChanged(@NonNull BoxFile boxFile, @NonNull String songName) {
        Assertions.checkNotNull(boxFile);
        Assertions.checkNotNull(songName);
        BoxFileLiveData<String> boxFileStringLiveData = songNameLiveDatas.get(boxFile.getId());
        if (boxFileStringLiveData != null) {
            boxFileStringLiveData.postValue(songName);
        }
    }

    /**
     * Remembers its key and owning map so it can take itself out when it is no longer observed.
     */
    static class BoxFileLiveData<T> extends MutableLiveData<T> {

        private final String fileId;

        private final Map<String, ?> dataMap;

        BoxFileLiveData(String fileId, Map<String, ?> dataMap) {
            this.fileId = fileId;
            this.dataMap = dataMap;
        }

        @Override
        protected void onInactive() {
            // LiveData calls onInactive when the number of active observers drops to zero.
            dataMap.remove(fileId);
            super.onInactive();
        }
    }

}
