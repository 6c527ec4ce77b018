/*
 * Merges the repository's file list and its selected-item position into one LiveData that emits a
 * list and position together. It emits only when the position falls inside the list and points at
 * a file with the same id as the selected item. A change to either source re-runs that check
 * against the latest value of the other. Loading and selection requests go straight to the
 * repository, and its LiveData then feeds the new values back through the two observers.
 */
package com.box.androidsdk.preview.viewmodel;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxIteratorItems;
import com.box.androidsdk.preview.ext.BoxPreviewUtils;

import java.util.List;

public class PreviewItemsViewModel extends ViewModel {
    private BoxFolderRepo folderRepo;
    private LiveData<List<BoxFile>> items;
    private LiveData<BoxFolderRepo.BoxItemPosition> currentItem;
    private MediatorLiveData<SelectedItemContainer> selectedItemContainer;
    /**
     * Leaves every field null, so the getters return null until the repository constructor is used
     * instead.
     */
    public PreviewItemsViewModel() {
    }

    public PreviewItemsViewModel(BoxFolderRepo repo) {
        folderRepo = repo;
        items = folderRepo.getItems();
        currentItem = folderRepo.getSelectedItem();
        selectedItemContainer = new MediatorLiveData<>();
        // Runs when the list changes and republishes only if the already-selected position still
        // lines up with the new list, so a position left over from an earlier list is never paired
        // with a reloaded one.
        selectedItemContainer.addSource( items, new Observer<List<BoxFile>>() {
            @Override
            public void onChanged(@Nullable List<BoxFile> boxFiles) {
                if (currentItem.getValue() != null) {
                    int position = currentItem.getValue().getPosition();
                    // The id check matters as well as the bounds: after a reload, index 2 may hold
                    // a different file, and that pairing is dropped rather than shown.
                    if (position >=0 && position < boxFiles.size() && boxFiles.get(position).getId().equals(currentItem.getValue().getItem().getId())) {
                        updateSelection(boxFiles, position);
                    }
                }
            }
        });
        // The mirror case runs when the selection changes but does nothing until the list has
        // loaded, because items.getValue() is still null before then.
        selectedItemContainer.addSource(currentItem, new Observer<BoxFolderRepo.BoxItemPosition>() {
            @Override
            public void onChanged(@Nullable BoxFolderRepo.BoxItemPosition boxItemPosition) {
                if (items.getValue() != null) {
                    List<BoxFile> boxFiles = items.getValue();
                    int position = boxItemPosition.getPosition();
                    if (position >= 0 && boxFiles.size() > position && boxItemPosition.getItem().getId().equals(boxFiles.get(position).getId())) {
                        updateSelection(boxFiles, position);
                    }
                }
            }
        });
    }

    /**
     * Skips the emission when both the list (compared by equals) and the position match what is
     * held. For example, a held position of 1 followed by position 1 again on an equal list posts
     * nothing, while position 2 posts a new container.
     */
    private void updateSelection(List<BoxFile> boxFiles, int position) {
        if (selectedItemContainer.getValue() == null) {
            // postValue hands the value to the main thread, so getValue keeps returning the old
            // container until that dispatch runs.
            selectedItemContainer.postValue(new SelectedItemContainer(boxFiles, position));
        } else {
            SelectedItemContainer container = selectedItemContainer.getValue();
            if (!container.getFilteredItems().equals(boxFiles) || container.getPosition() != position) {
                selectedItemContainer.postValue(new SelectedItemContainer(boxFiles, position));
            }
        }
    }

    public LiveData<SelectedItemContainer> getSelectedItem() {
        return selectedItemContainer;
    }

    /**
     * Turns the iterator result into a folder through BoxPreviewUtils; null items pass a null
     * folder on to the repository.
     */
    public void loadItems(BoxIteratorItems items, BoxFile bestKnownFile) {
        BoxFolder folder = null;
        if (items!= null) {
            folder = BoxPreviewUtils.createArtificialBoxFolder(items);
        }
        loadItems(folder, bestKnownFile);

    }
    public void loadItems(BoxFolder folder, BoxFile bestKnownFile) {
        folderRepo.updateItems(folder, bestKnownFile);
    }

    public void updateTo(BoxFile file, int position) {
        folderRepo.changeSelectedItem(file, position);
    }

    public LiveData<BoxFolderRepo.BoxItemPosition> getCurrentItem() {
        return currentItem;
    }

    /**
     * An immutable pair of the list reference and an index into it, built only by this view model.
     */
    public static class SelectedItemContainer {
        private final List<BoxFile> filteredItems;
        private final int position;

        private SelectedItemContainer(List<BoxFile> items, int position) {
            filteredItems = items;
            this.position = position;
        }

        public List<BoxFile> getFilteredItems() {
            return filteredItems;
        }

        public int getPosition() {
            return position;
        }
    }
}
