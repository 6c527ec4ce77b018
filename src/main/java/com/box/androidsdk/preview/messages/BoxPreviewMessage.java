/*
 * Carries a preview event as an Intent: the two-argument constructor stores an id and sets the
 * action, such as one of the ACTION_ strings here. Subclasses such as BoxMetadataMessage add a
 * payload, and the no-argument form leaves the id null.
 */
package com.box.androidsdk.preview.messages;

import android.content.Intent;

public class BoxPreviewMessage extends Intent
{
    public static final String ACTION_PREVIEW_NOT_AVAILABLE = "com.box.androidsdk.preview.PREVIEW_NOT_AVAILABLE";
    public static final String ACTION_FETCHED_FILE_PREVIEW = "com.box.androidsdk.preview.FETCHED_FILE_PREVIEW";
    public static final String ACTION_FETCHED_FILE_THUMBNAIL = "com.box.androidsdk.preview.FETCHED_FILE_THUMBNAIL";
    public static final String ACTION_FETCHED_FILE_GIF = "com.box.androidsdk.preview.FETCHED_FILE_GIF";
    public static final String ACTION_TASK_COMPLETE= "com.box.androidsdk.preview.TASK_COMPLETE";

    protected String mId;
    public BoxPreviewMessage()
    {
        super();
    }

    public BoxPreviewMessage(String id, String action)
    {
        this.mId = id;
        setAction(action);
    }

    public String getId()
    {
        return this.mId;
    }
}
