/*
 * Keeps a folder's preview list and the selected entry as two LiveData streams. updateItems gets
 * the folder's contents from the passed folder, from cached folder metadata or from a network
 * request. It keeps only files of the same kind as the selected file, using createFilter, and
 * posts the list and the selected position. The filtered list is also stored with its folder id.
 * changeSelectedItem moves the selection within the posted list and succeeds only while that list
 * still equals the stored filtered list. Both entry points first send a file-previewed request for
 * the file.
 */
package com.box.androidsdk.preview.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.box.androidsdk.content.BoxFutureTask;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxIteratorItems;
import com.box.androidsdk.content.requests.BoxRequestsFile;
import com.box.androidsdk.content.requests.BoxRequestsFolder;
import com.box.androidsdk.content.requests.BoxResponse;
import com.box.androidsdk.content.utils.SdkUtils;
import com.box.androidsdk.preview.ext.BoxItemFilter;
import com.box.androidsdk.preview.ext.BoxPreviewUtils;
import com.box.androidsdk.preview.ext.Filters;
import com.box.androidsdk.preview.ext.MimeTypeHelper;
import com.box.androidsdk.preview.ext.PreviewController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Fetches files for the given folder.
 * Item selection is determined by the position of the item in the folder.
 * The files are filtered by the type of the selected file.
 */
public class BoxFolderRepo {

    /**
     * Fields requested when the whole folder is fetched, including item_collection, which
     * updateItems reads.
     */
    public static final String[] ALL_FIELDS = new String[]{ "parent", "path_collection", "name", "size",
            "modified_at", "description", "url", "shared_link", "version_number",
            "sha1", "owned_by", "comment_count", "content_created_at", "content_modified_at",
            "modified_by", "allowed_shared_link_access_levels", "permissions", "collections",
            "has_collaborations", "has_collaborations", "is_externally_owned",
            "allowed_invitee_roles", "item_collection", "authenticated_download_url" };
    private final PreviewController previewController;

    //below are items that should be notified when we get an update to the folder contents, or the selected item.
    private final MutableLiveData<List<BoxFile>> items = new MutableLiveData<>();
    private final MutableLiveData<BoxItemPosition> selectedItem = new MutableLiveData<>();

    /**
     * The last filtered list and its folder id. changeSelectedItem compares this with the items
     * value to check that the selection still refers to this list.
     */
    private BoxFilteredListContainer filteredList;

    private static class BoxFilteredListContainer {

        final String folderId;
        final List<BoxFile> files;

        BoxFilteredListContainer(String folderId, List<BoxFile> files) {
            this.folderId = folderId;
            this.files = files;
        }

        List<BoxFile> getFiles() {
            return files;
        }

        String getFolderId() {
            return folderId;
        }
    }

    public BoxFolderRepo(PreviewController previewController) {
        this.previewController = previewController;
    }

    public LiveData<List<BoxFile>> getItems() {
        return items;
    }

    public LiveData<BoxFolderRepo.BoxItemPosition> getSelectedItem() {
        return selectedItem;
    }

    /**
     * Set the items of the folder, changes current item to the one that is passed in.
     */
    public void updateItems(BoxFolder folder, BoxFile boxFile) {
        requestFilePreviewed(boxFile);
        // With no folder, a one-item list is shown at position 0 with a null folder id.
        if (folder == null) {
            List<BoxFile> newItems = new ArrayList<>(1);
            newItems.add(boxFile);
            items.postValue(newItems);
            selectedItem.postValue(new BoxItemPosition(boxFile, 0, null));
        } else if (folder.getItemCollection() != null){
            // Cached under "folder_info", so a later call with a folder that has no item
            // collection can reuse these contents.
            previewController.getStorage().cacheMetadata(folder, "folder_info");
            applyItemCollection(folder.getItemCollection(), boxFile, folder.getId());
        } else {
            BoxFolder cachedFolder = (BoxFolder) previewController.getStorage().getMetadata(BoxFolder.createFromId(folder.getId()),
                    "folder_info");
            if (cachedFolder == null || cachedFolder.getItemCollection() == null) {
                // The fetch callback calls updateItems again with the fetched folder, which
                // normally reaches the item-collection branch.
                loadFolderItems(folder.getId(), boxFile);
            } else {
                applyItemCollection(cachedFolder.getItemCollection(), boxFile, folder.getId());
            }
        }
    }

    /**
     * Synchronized so that concurrent callers build and store filteredList one at a time. Example:
     * folder [a.jpg, b.txt, c.png] with c.png selected uses the image-or-video filter, which gives
     * the list [a.jpg, c.png] and index 1.
     */
    private synchronized void applyItemCollection(BoxIteratorItems boxItems, final BoxFile boxFile, String folderId) {
        boolean isSameFile = false;
        // getValue returns the last value set; a value sent with postValue becomes visible only
        // once the main thread has handled it.
        BoxItemPosition itemPosition = selectedItem.getValue();
        if (itemPosition != null) {
            isSameFile = boxFile.equals(itemPosition.getItem());
        }


        if (isSameFile) {
            // Starts from the current position, which filterItems overwrites when the file is
            // found. The selection is posted again only if the position moved.
            final AtomicInteger indexWrapper = new AtomicInteger(itemPosition.getPosition());
            ArrayList<BoxFile> files =  filterItems(boxItems, boxFile, indexWrapper);
            filteredList = new BoxFilteredListContainer(folderId, files);
            this.items.postValue(files);

            if (indexWrapper.get() != itemPosition.getPosition()) {
                selectedItem.postValue(new BoxItemPosition(boxFile, indexWrapper.get(), folderId));
            }

        } else {
            AtomicInteger indexWrapper = new AtomicInteger(0);
            List<BoxFile> filteredItems = filterItems(boxItems, boxFile, indexWrapper);
            filteredList = new BoxFilteredListContainer(folderId, filteredItems);
            items.postValue(filteredItems);
            // The selected item is taken from the filtered list at the index filterItems reported,
            // not from the passed file.
            selectedItem.postValue(new BoxItemPosition(filteredItems.get(indexWrapper.get()), indexWrapper.get(), folderId));
        }
    }

    /**
     * Change the selected item to the position specified, also changes selected item livedata.
     */
    public boolean changeSelectedItem(BoxFile boxFile, int optionalPosition) {
        requestFilePreviewed(boxFile);
        List<BoxFile> items = this.items.getValue();
        BoxItemPosition oldPosition = selectedItem.getValue();

        // A null id means there is no filtered list or the shown list is no longer it, so nothing
        // changes.
        String id = getFilteredFolderId(items);
        if (id == null) {
            return false;
        }

        if (items != null) {
            // The given position is used only if it is in range and holds an equal file; otherwise
            // the list is searched by id and the first match is used.
            if (optionalPosition < 0 || optionalPosition >= items.size() || !boxFile.equals(items.get(optionalPosition))) {
                int newPos = -1;

                for (int i = 0; i < items.size(); i++) {
                    if (boxFile.getId().equals(items.get(i).getId())) {
                        selectedItem.postValue(new BoxItemPosition(items.get(i), i, id));
                        newPos = i;

                        // notify again when the selection changed.
                        if (oldPosition == null
                                || oldPosition.getPosition() != optionalPosition
                                || !oldPosition.getItem().equals(boxFile)) {
                            selectedItem.postValue(new BoxItemPosition(items.get(i), newPos, id));
                        }
                        return true;
                    }
                }

            } else {
                // only notify when the selection changed.
                if (oldPosition == null
                        || oldPosition.getPosition() != optionalPosition
                        || !oldPosition.getItem().equals(boxFile)) {
                    selectedItem.postValue(new BoxItemPosition(items.get(optionalPosition), optionalPosition, id));
                }
                return true;
            }
        }
        // Reached when the list is null or no entry has the file's id.
        return false;
    }

    // notifies the server that the file was viewed
    private void requestFilePreviewed(BoxFile boxFile){
        // Sent without waiting; the result is not checked.
        BoxRequestsFile.FilePreviewed request = previewController.getApiPreview().getFilePreviewedRequest(boxFile.getId());
        previewController.execute(request.toTask());
    }

    private String getFilteredFolderId(List<BoxFile> itemValue){
        BoxFilteredListContainer container = filteredList;
        // List.equals compares element by element, so an equal list with the same contents also
        // matches.
        if (container != null && container.getFiles().equals(itemValue)) {
            return container.getFolderId();
        }
        return null;
    }



    private void loadFolderItems(final String folderId, final BoxFile file) {
        // While the folder loads, the selection already moves to the file if it is in the current
        // list; 0 is only a position hint.
        if (items.getValue() != null) {
            // set the current item to be the one that was passed in.
            changeSelectedItem(file, 0);
        }

        BoxRequestsFolder.GetFolderWithAllItems folderRequest = previewController.getApiFolder().getFolderWithAllItems(folderId);
        folderRequest.setFields(ALL_FIELDS);

        BoxFutureTask<BoxFolder> boxFutureTask = folderRequest.toTask();
        boxFutureTask.addOnCompletedListener(new BoxFutureTask.OnCompletedListener<BoxFolder>() {
            @Override
            public void onCompleted(BoxResponse<BoxFolder> response) {
                // Failures are ignored and the current list and selection stay as they are.
                if (response.isSuccess()) {
                    updateItems(response.getResult(), file);
                }
            }
        });
        previewController.execute(boxFutureTask);
    }

    /**
     * Keeps BoxFile items that pass the filter and sets indexWrapper to the filtered index of the
     * item whose id matches the file; the last such match wins. If the file was not accepted, the
     * result becomes just that file at index 0. indexWrapper may be null.
     */
    private ArrayList<BoxFile> filterItems(BoxIteratorItems boxItems, BoxFile file, AtomicInteger indexWrapper) {
        BoxItemFilter filter = createFilter(file);
        ArrayList<BoxFile> boxFiles = new ArrayList<>();
        boolean isAdded = false;
        if (boxItems != null) {
            for (int i = 0; i < boxItems.size(); i++) {
                BoxItem item = boxItems.get(i);
                if (item instanceof BoxFile && filter.shouldAccept(item)) {
                    boxFiles.add((BoxFile)item);
                    if (file.getId().equals(item.getId())) {
                        if (indexWrapper != null) {
                            indexWrapper.set(boxFiles.size() - 1);
                        }
                        isAdded = true;
                    }
                }
            }
        }
        if (!isAdded) {
            boxFiles.clear();
            boxFiles.add(file);
            if (indexWrapper != null) {
                indexWrapper.set(0);
            }
        }

        return boxFiles;

    }

    /**
     * Chooses by extension, checking image, video and web image first, then audio, code and DICOM.
     * A blank name or any other extension gives the default filter.
     */
    public static BoxItemFilter createFilter(BoxFile boxFile) {
        if (!SdkUtils.isBlank(boxFile.getName())) {
            String extension = BoxPreviewUtils.getExtension(boxFile);
            if (MimeTypeHelper.isImageExtension(extension) || MimeTypeHelper.isVideoExtension(extension) ||
                    MimeTypeHelper.isWebImageExtension(extension)) {
                return new Filters.ImageOrVideo();
            } else if (MimeTypeHelper.isAudioExtension(extension)) {
                return new Filters.Audio();
            } else if (MimeTypeHelper.isCodeExtension(extension)) {
                return new Filters.Code();
            } else if (MimeTypeHelper.isDicomExtension(extension)) {
                return new Filters.Dicom();
            }
        }
        return new Filters.Default();
    }



    /**
     * An immutable selection: the file, its index in the posted list and the folder id, which is
     * null for a single-file list.
     */
    public static class BoxItemPosition {
        private final BoxFile item;
        private final int position;
        private final String folderId;

        private BoxItemPosition(BoxFile item, int position, String folderId) {
            this.item = item;
            this.position = position;
            this.folderId = folderId;
        }

        public BoxFile getItem() {
            return item;
        }

        public int getPosition() {
            return position;
        }

        public String getFolderId() {
            return folderId;
        }
    }
}
