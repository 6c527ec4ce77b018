/*
 * Builds video and audio renderers for a Box file played as a single progressive file rather than
 * as adaptive chunks. buildRenderers plays the cached preview from PreviewStorage when it exists
 * on disk, and otherwise streams fileUri through a BoxHttpDataSource. createSampleSource then
 * chooses between the supplied extractor and the library's default extractors. Both renderers read
 * from one shared sample source, fill mRenderers slots 0 and 1, and go to prepare; unlike the DASH
 * path, nothing here starts playback.
 */
package com.box.androidsdk.preview.player;

import android.media.AudioManager;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.preview.cache.PreviewStorage;
import com.box.androidsdk.preview.ext.BoxPreviewUtils;
import com.box.androidsdk.preview.ext.MimeTypeHelper;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

import java.io.File;

/**
 * Renderer builder for progressive download files.
 */
public class ExtractorRendererBuilder extends RendererBuilder
{

    private static final int ALLOCATOR_SEGMENT_SIZE = 64 * 1024;

    /**
     * Sample source buffer: 256 * 65536 = 16,777,216 bytes.
     */
    private static final int BUFFER_SEGMENT_COUNT = 256;

    protected BoxFile mFile;
    /**
     * Used as the only extractor whenever createSampleSource is asked for the custom one.
     */
    Extractor extractor;

    public ExtractorRendererBuilder(BoxSession session,
                                    Extractor extractor,
                                    BoxFile file,
                                    PreviewStorage storage)
    {
        super(session, storage);
        mFile = file;
        this.extractor = extractor;
    }

    @Override
    public void buildRenderers(BoxPlayer player, Uri fileUri)
    {
        Allocator allocator = new DefaultAllocator(ALLOCATOR_SEGMENT_SIZE);
        ExtractorSampleSource sampleSource;
        // Renderer events reach the player on the main thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());


        // A cached copy on disk takes priority over a network stream.
        File file = mStorage.getCachedPreviewFile(mFile, null);
        if (file == null || !file.exists())
        {
            BoxHttpDataSource urlDataSource = new BoxHttpDataSource(mSession, null, mFile);

            // The custom extractor is used unless the extension is an Android-playable video and
            // the URI ends in "content". A playable extension at a URL ending in "content" uses
            // the default extractors, while the same file at any other URL uses the custom one.
            sampleSource = createSampleSource(
                    fileUri,
                    urlDataSource,
                    allocator,
                    !MimeTypeHelper.isAndroidPlayableVideo(BoxPreviewUtils.getExtension(mFile))
                    || !isContentUri(fileUri));

        }
        else
        {
            // The local file URI replaces fileUri, so the DefaultUriDataSource reads from disk.
            fileUri = Uri.fromFile(file);
            DefaultUriDataSource defaultUriDataSource =
                    new DefaultUriDataSource(mSession.getApplicationContext(),
                            mSession.getUserAgent());
            // For the cached file only the extension decides; a playable video uses the default
            // extractors.
            sampleSource = createSampleSource(fileUri,
                    defaultUriDataSource,
                    allocator,
                    !MimeTypeHelper.isAndroidPlayableVideo(BoxPreviewUtils.getExtension(mFile)));
        }

        MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(mSession.getApplicationContext(),
                sampleSource, MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT,
                5000, mainHandler, player, 50);

        // Audio gets a null DRM session manager and shares the sample source with video.
        MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT, null,
                true, mainHandler, player, AudioCapabilities.getCapabilities(mSession.getApplicationContext()),
                AudioManager.STREAM_MUSIC);

        mRenderers[0] = videoRenderer;
        mRenderers[1] = audioRenderer;

        // Only two renderers are prepared; this path has no text track.
        player.get().prepare(new TrackRenderer[]{videoRenderer, audioRenderer});
    }

    /**
     * Checks only that the URI text ends in "content", not its scheme; a null URI gives false.
     */
    private boolean isContentUri(Uri uri)
    {
        return uri != null && uri.toString().endsWith("content");
    }

    /**
     * Both branches use the same uri, data source, allocator and 16,777,216-byte buffer. When
     * useCustomExtractor is true, the extractor field is the only format tried; otherwise the
     * library's default extractors are used.
     */
    protected ExtractorSampleSource createSampleSource(Uri uri,
                                                       DataSource dataSource,
                                                       Allocator allocator,
                                                       boolean useCustomExtractor)
    {
        if (useCustomExtractor)
        {
            return new ExtractorSampleSource(uri, dataSource, allocator,
                    ALLOCATOR_SEGMENT_SIZE * BUFFER_SEGMENT_COUNT, new Extractor[] {extractor});
        }
        else
        {
            return new ExtractorSampleSource(uri, dataSource, allocator,
                    ALLOCATOR_SEGMENT_SIZE * BUFFER_SEGMENT_COUNT);
        }
    }
}
