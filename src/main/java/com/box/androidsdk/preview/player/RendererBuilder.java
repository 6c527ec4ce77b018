/*
 * Holds a session, a preview storage and one track renderer slot per TYPE_ constant. Subclasses
 * fill the slots in buildRenderers for a given player and uri, and callers read the same array
 * through getRenderers.
 */
package com.box.androidsdk.preview.player;

import android.net.Uri;

import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.preview.cache.PreviewStorage;
import com.google.android.exoplayer.DummyTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;

/**
 * RendererBuilder class is responsible for building renderers from uri resources.
 */
public abstract class RendererBuilder {
    public static final int RENDERER_TYPE_COUNT = 5;

    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_TEXT = 2;
    public static final int TYPE_TIMED_METADATA = 3;
    public static final int TYPE_DEBUG = 4;

    protected BoxSession mSession;
    protected PreviewStorage mStorage;
    protected TrackRenderer[] mRenderers;

    public RendererBuilder(BoxSession session, PreviewStorage storage) {
        this.mSession = session;
        this.mStorage = storage;

        // Every slot starts as a DummyTrackRenderer, so any type a subclass leaves unset still
        // holds a renderer rather than null. The TYPE_ values 0 to 4 index this array of
        // RENDERER_TYPE_COUNT slots, which is 5.
        mRenderers = new TrackRenderer[RENDERER_TYPE_COUNT];
        for (int i = 0; i < RENDERER_TYPE_COUNT; i++) {
            mRenderers[i] = new DummyTrackRenderer();
        }
    }

    public abstract void buildRenderers(BoxPlayer boxPlayer, Uri uri);

    public TrackRenderer[] getRenderers() {
        return mRenderers;
    }
}
