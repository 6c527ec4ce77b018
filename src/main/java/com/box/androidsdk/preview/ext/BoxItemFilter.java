package com.box.androidsdk.preview.ext;

import com.box.androidsdk.content.models.BoxItem;

/**
 * Decides which items of a folder are kept for previewing. Implementations that travel in an
 * Intent or saved state must also be Serializable (see {@link Filters}).
 */
public interface BoxItemFilter {

    /**
     * @param item an item of the folder
     * @return true to keep the item
     */
    boolean shouldAccept(BoxItem item);
}
