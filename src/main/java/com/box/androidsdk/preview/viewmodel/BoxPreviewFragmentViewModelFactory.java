/*
 * Builds the audio preview ViewModel with the repo and file given at construction, because that
 * ViewModel has no no-argument constructor. create accepts any requested class that
 * BoxPreviewAudioFragmentViewModel can be assigned to and throws IllegalArgumentException for any
 * other class.
 */
package com.box.androidsdk.preview.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.box.androidsdk.content.models.BoxFile;

public class BoxPreviewFragmentViewModelFactory implements ViewModelProvider.Factory {

    private AudioInfoRepo repo;
    private BoxFile boxFile;

    public BoxPreviewFragmentViewModelFactory(AudioInfoRepo repo, BoxFile boxFile) {
        this.repo = repo;
        this.boxFile = boxFile;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(BoxPreviewAudioFragmentViewModel.class)) {
            return (T)new BoxPreviewAudioFragmentViewModel(repo, boxFile);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
