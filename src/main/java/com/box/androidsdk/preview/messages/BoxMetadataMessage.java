package com.box.androidsdk.preview.messages;

import com.box.androidsdk.content.models.BoxItem;

/**
 * Message carrying a BoxItem with the file's metadata. The item is set after construction through
 * setBoxItem and stays null until then.
 */
public class BoxMetadataMessage extends BoxPreviewMessage
{
    public static final String ACTION_FETCHED_FILE_INFO = "com.box.androidsdk.preview.FETCHED_FILE_INFO";

    private BoxItem boxItem;

    /**
     * Stores the id and action only. The BoxItem must be attached separately.
     */
    public BoxMetadataMessage(String id, String action){
        super(id, action);
    }
    /**
     * Returns the BoxItem containing the metadata.
     * @return the resulting BoxItem
     */
    public BoxItem getBoxItem()
    {
        return this.boxItem;
    }

    /**
     * Set the BoxItem
     * @param boxItem object containing the result
     */
    public void setBoxItem(BoxItem boxItem)
    {
        this.boxItem = boxItem;
    }
}
