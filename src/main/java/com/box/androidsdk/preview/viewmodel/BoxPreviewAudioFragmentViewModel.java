/*
 * Gives a fragment one audio file's cover art and song name by returning the repo's shared
 * per-file LiveData. Both calls go to AudioInfoRepo, which creates the entry on first request.
 */
package com.box.androidsdk.preview.viewmodel;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.box.androidsdk.content.models.BoxFile;

public class BoxPreviewAudioFragmentViewModel extends ViewModel {

    private AudioInfoRepo repo;
    private BoxFile boxFile;

    public BoxPreviewAudioFragmentViewModel(AudioInfoRepo repo, BoxFile boxFile) {
        this.repo = repo;
        this.boxFile = boxFile;
    }

    public @NonNull LiveData<Bitmap> getCoverArtBitmap() {
        return repo.getThumbnail(boxFile);

    }

    public LiveData<String> getSongNameLiveData() {
        return repo.getSongName(boxFile);
    }
}
