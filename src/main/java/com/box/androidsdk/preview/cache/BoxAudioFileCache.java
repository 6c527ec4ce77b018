/*
 * Keeps up to five BoxAudioFile objects in an LRU cache keyed by file id, and notifies the
 * AudioInfoRepo when a stored file carries a new thumbnail; lookups use the BoxFile's id.
 */
package com.box.androidsdk.preview.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LruCache;

import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.preview.ext.BoxAudioFile;
import com.box.androidsdk.preview.viewmodel.AudioInfoRepo;
import com.google.android.exoplayer2.util.Assertions;

public class BoxAudioFileCache {

    private final LruCache<String, BoxAudioFile> cache = new LruCache(5);
    private AudioInfoRepo infoRepo;

    public BoxAudioFileCache(AudioInfoRepo audioInfoRepo) {
        this.infoRepo = audioInfoRepo;
    }

    public void cacheAudioFile(@NonNull BoxAudioFile boxAudioFile) {
        Assertions.checkNotNull(boxAudioFile);
        BoxAudioFile result = cache.put(boxAudioFile.getId(), boxAudioFile);
        // Thumbnails are compared by reference: a null thumbnail never notifies, a first entry
        // with one does, and a replacement notifies only if its thumbnail is a different object.
        boolean toNotify = boxAudioFile.getThumbnail() != null
                && (result == null || result.getThumbnail() != boxAudioFile.getThumbnail());
        if (toNotify) {
            infoRepo.notifyThumbChanged(boxAudioFile, boxAudioFile.getThumbnail());
        }
    }

    public @Nullable BoxAudioFile getAudioFile(BoxFile boxFile) {
        if (boxFile != null) {
            return cache.get(boxFile.getId());
        }
        return null;
    }

    public void clear() {
        cache.evictAll();
    }

}
