/*
 * Builds ExoPlayer video, audio and text renderers for a DASH stream of a Box file,
 * asynchronously. buildRenderers creates an AsyncRendererBuilder, which loads the manifest once on
 * the player's main looper. For a dynamic manifest with a UTC timing element it first resolves the
 * server clock offset. buildRenderers2 then sets up Widevine DRM if needed, builds three chunk
 * sources that share one load control and bandwidth meter, stores the renderers in this builder
 * and starts the player. cancel sets a flag that each async callback checks first, so a cancelled
 * build neither builds renderers nor reports errors.
 */
package com.box.androidsdk.preview.player;

import android.annotation.TargetApi;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaDrm;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.preview.cache.PreviewStorage;
import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.chunk.ChunkSampleSource;
import com.google.android.exoplayer.chunk.FormatEvaluator;
import com.google.android.exoplayer.dash.DashChunkSource;
import com.google.android.exoplayer.dash.DefaultDashTrackSelector;
import com.google.android.exoplayer.dash.mpd.AdaptationSet;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescriptionParser;
import com.google.android.exoplayer.dash.mpd.Period;
import com.google.android.exoplayer.dash.mpd.UtcTimingElement;
import com.google.android.exoplayer.dash.mpd.UtcTimingElementResolver;
import com.google.android.exoplayer.drm.MediaDrmCallback;
import com.google.android.exoplayer.drm.StreamingDrmSessionManager;
import com.google.android.exoplayer.drm.UnsupportedDrmException;
import com.google.android.exoplayer.text.TextTrackRenderer;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.util.ManifestFetcher;
import com.google.android.exoplayer.util.Util;

import java.io.IOException;
import java.util.UUID;

/**
 * Renderer builder for DASH
 */
public class DashRendererBuilder extends RendererBuilder
{

    private static final String LOG_TAG = "DashRendererBuilder";

    /**
     * Allocation unit in bytes, 64 * 1024 = 65536; every buffer size below is a multiple of it.
     */
    private static final int ALLOCATOR_SEGMENT_SIZE = 64 * 1024;

    /**
     * Video buffer contribution in allocator units: 200 * 65536 = 13,107,200 bytes.
     */
    private static final int MAX_SEGMENT_COUNT = 200;

    /**
     * Audio buffer contribution: 54 * 65536 = 3,538,944 bytes.
     */
    private static final int AUDIO_BUFFER_SEGMENTS = 54;

    /**
     * Text buffer contribution: 2 * 65536 = 131,072 bytes.
     */
    private static final int MIN_SEGMENT_COUNT = 2;

    /**
     * Live edge latency of 30 seconds, passed to all three DashChunkSource instances.
     */
    private static final int LIVE_EDGE_LATENCY_MS = 30000;

    /**
     * Returned by getSecurityLevel when the DRM securityLevel property is neither "L1" nor "L3".
     */
    private static final int UNKNOWN_VALUE = -1;

    /**
     * Only level 1 lets HD video through the video track selector; any other level turns the HD
     * filter on.
     */
    private static final int SECURITY_LEVEL_1 = 1;

    private static final int SECURITY_LEVEL_3 = 3;

    /**
     * Always set to DEFAULT_DRM_CALLBACK by the constructor, then handed to each
     * AsyncRendererBuilder for provisioning and key requests.
     */
    private final MediaDrmCallback drmCallback;

    /**
     * DRM callback
     */
    public static MediaDrmCallback DEFAULT_DRM_CALLBACK = new DefaultDrmCallback();

    /**
     * The Box file being played; every BoxHttpDataSource the async builder creates is given this
     * file.
     */
    protected BoxFile mFile;

    /**
     * Answers both provisioning and key requests by throwing an IOException, so protected streams
     * get no keys while DEFAULT_DRM_CALLBACK still holds this instance when a builder is
     * constructed.
     */
    @TargetApi(18)
    public static class DefaultDrmCallback implements MediaDrmCallback
    {
        @Override
        public byte[] executeProvisionRequest(UUID uuid, MediaDrm.ProvisionRequest request) throws IOException
        {
            throw new IOException("no DRM callback implemented");
        }

        @Override
        public byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws IOException
        {
            throw new IOException("no DRM callback implemented");
        }
    }

    public static final String REPRESENTATION_DASH = "dash";

    /**
     * Asynchronous builder for DASH
     */
    private static final class AsyncRendererBuilder implements UtcTimingElementResolver.UtcTimingCallback,
            ManifestFetcher.ManifestCallback<MediaPresentationDescription>
    {

        private final BoxSession session;
        private final MediaDrmCallback drmCallback;
        private final BoxPlayer player;
        /**
         * Loads the manifest once and is also given to each DashChunkSource, which reads the
         * manifest from it.
         */
        private final ManifestFetcher<MediaPresentationDescription> manifestFetcher;
        /**
         * Used to fetch the manifest and to resolve the UTC timing element; each renderer gets its
         * own separate BoxHttpDataSource.
         */
        private final BoxHttpDataSource dataSource;

        private DashRendererBuilder rendererBuilder;
        private MediaPresentationDescription manifest;
        /**
         * Offset between server and device clocks from UTC timing resolution; stays 0 when
         * resolution is skipped or fails.
         */
        private long elapsedRealtimeOffset;
        /**
         * Set by cancel; every callback returns early when it is true, so buildRenderers2 is never
         * reached after cancellation.
         */
        private boolean canceled;
        private BoxFile file;
        private PreviewStorage storage;

        public AsyncRendererBuilder(BoxSession session, String url, MediaDrmCallback drmCallback, BoxPlayer player, DashRendererBuilder rendererBuilder, BoxFile file, PreviewStorage storage)
        {
            this.session = session;
            this.storage = storage;
            this.drmCallback = drmCallback;
            this.player = player;

            MediaPresentationDescriptionParser parser = new MediaPresentationDescriptionParser();
            dataSource = new BoxHttpDataSource(this.session, null, file);
            manifestFetcher = new ManifestFetcher<MediaPresentationDescription>(url, dataSource, parser);
            this.rendererBuilder = rendererBuilder;
            this.file = file;
        }

        public void init()
        {
            // Loads on the main handler's looper, so the manifest callbacks below run on that
            // thread.
            manifestFetcher.singleLoad(player.getMainHandler().getLooper(), this);
        }

        public void cancel()
        {
            canceled = true;
        }

        @Override
        public void onSingleManifest(MediaPresentationDescription manifest)
        {
            if (canceled)
            {
                return;
            }

            this.manifest = manifest;
            // Only a dynamic manifest that carries timing info needs the clock offset; a static
            // manifest goes straight to buildRenderers2 with the offset at 0.
            if (manifest.dynamic && manifest.utcTiming != null)
            {
                UtcTimingElementResolver.resolveTimingElement(dataSource, manifest.utcTiming,
                        manifestFetcher.getManifestLoadCompleteTimestamp(), this);
            }
            else
            {
                buildRenderers2();
            }
        }

        @Override
        public void onSingleManifestError(IOException e)
        {
            if (canceled)
            {
                return;
            }

            // A manifest load failure is reported to the player, and no renderers are built.
            player.onRenderersError(e);
        }

        @Override
        public void onTimestampResolved(UtcTimingElement utcTiming, long elapsedRealtimeOffset)
        {
            if (canceled)
            {
                return;
            }

            this.elapsedRealtimeOffset = elapsedRealtimeOffset;
            buildRenderers2();
        }

        @Override
        public void onTimestampError(UtcTimingElement utcTiming, IOException e)
        {
            if (canceled)
            {
                return;
            }
            // A timing failure is not fatal: renderers are still built, with the offset left at 0.
            Log.e(LOG_TAG, "Failed to resolve UtcTiming element [" + utcTiming + "]", e);
            buildRenderers2();
        }

        private void buildRenderers2()
        {
            // Only the first period is checked for content protection.
            Period period = manifest.getPeriod(0);
            Handler mainHandler = player.getMainHandler();
            // One load control is shared by all three sample sources, so their buffers draw from
            // the same 64 KB allocator.
            DefaultLoadControl loadControl = new DefaultLoadControl(new DefaultAllocator(ALLOCATOR_SEGMENT_SIZE));


            // The bandwidth meter feeds the adaptive evaluator that picks video formats; the audio
            // and text sources get no evaluator.
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(mainHandler, player);

            // Check drm support if necessary.
            boolean filterHdContent = false;
            StreamingDrmSessionManager drmSessionManager = null;


            boolean hasContentProtection = false;
            // Any adaptation set of known type that declares content protection marks the whole
            // period as protected.
            for (int i = 0; i < period.adaptationSets.size(); i++)
            {
                AdaptationSet adaptationSet = period.adaptationSets.get(i);
                if (adaptationSet.type != AdaptationSet.TYPE_UNKNOWN)
                {
                    hasContentProtection |= adaptationSet.hasContentProtection();
                }
            }

            if (hasContentProtection)
            {
                // MediaDrm needs API 18, so older devices report an unsupported-scheme error and
                // build nothing.
                if (Util.SDK_INT < 18)
                {
                    player.onRenderersError(new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME));
                    return;
                }
                try
                {
                    // The Widevine session runs on the playback looper and reports its events to
                    // the player through the main handler.
                    drmSessionManager = StreamingDrmSessionManager.newWidevineInstance(player.getPlaybackLooper(), drmCallback, null,
                            player.getMainHandler(), player);
                    // HD video is filtered unless the device reports L1: "L3" maps to 3 and an
                    // unknown string maps to -1, and both turn the filter on.
                    filterHdContent = getSecurityLevel(drmSessionManager) != SECURITY_LEVEL_1;
                }
                catch (UnsupportedDrmException e)
                {
                    player.onRenderersError(e);
                    return;
                }
            }


            // Build the video renderer.
            BoxHttpDataSource videoDataSource = new BoxHttpDataSource(session, null, file);
            // The adaptive evaluator switches video representations by measured bandwidth; the
            // last argument, 0, is the event source id and matches slot 0 of mRenderers.
            DashChunkSource videoChunkSource = new DashChunkSource(manifestFetcher,
                    DefaultDashTrackSelector.newVideoInstance(session.getApplicationContext(), true, filterHdContent),
                    videoDataSource, new FormatEvaluator.AdaptiveEvaluator(bandwidthMeter), LIVE_EDGE_LATENCY_MS, elapsedRealtimeOffset,
                    mainHandler, player, 0);
            // Adds 200 * 65536 bytes to the shared load control's buffer target.
            ChunkSampleSource videoSampleSource = new ChunkSampleSource(videoChunkSource, loadControl,
                    MAX_SEGMENT_COUNT * ALLOCATOR_SEGMENT_SIZE, mainHandler, player, 0);
            TrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(session.getApplicationContext(),
                    videoSampleSource, MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT,
                    5000, drmSessionManager, true, mainHandler, player, 50);

            // Build the audio renderer.
            BoxHttpDataSource audioDataSource = new BoxHttpDataSource(session, null, file);
            // The audio and text chunk sources pass a null evaluator and use event source ids 1
            // and 2.
            DashChunkSource audioChunkSource = new DashChunkSource(manifestFetcher,
                    DefaultDashTrackSelector.newAudioInstance(), audioDataSource, null, LIVE_EDGE_LATENCY_MS,
                    elapsedRealtimeOffset, mainHandler, player, 1);
            ChunkSampleSource audioSampleSource = new ChunkSampleSource(audioChunkSource, loadControl,
                    AUDIO_BUFFER_SEGMENTS * ALLOCATOR_SEGMENT_SIZE, mainHandler, player, 1);

            TrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(audioSampleSource,
                    MediaCodecSelector.DEFAULT, drmSessionManager, true, mainHandler, player,
                    AudioCapabilities.getCapabilities(session.getApplicationContext()), AudioManager.STREAM_MUSIC);

            // Build the text renderer.
            BoxHttpDataSource textDataSource = new BoxHttpDataSource(session, null, file);
            DashChunkSource textChunkSource = new DashChunkSource(manifestFetcher,
                    DefaultDashTrackSelector.newTextInstance(), textDataSource, null, LIVE_EDGE_LATENCY_MS,
                    elapsedRealtimeOffset, mainHandler, player, 2);
            ChunkSampleSource textSampleSource = new ChunkSampleSource(textChunkSource, loadControl,
                    MIN_SEGMENT_COUNT * ALLOCATOR_SEGMENT_SIZE, mainHandler, player,
                    2);
            // Delivers text cues to the player on the main looper.
            TrackRenderer textRenderer = new TextTrackRenderer(textSampleSource, player, mainHandler.getLooper());

            // Store the renderers and start playback.
            rendererBuilder.mRenderers[0] = videoRenderer;
            rendererBuilder.mRenderers[1] = audioRenderer;
            rendererBuilder.mRenderers[2] = textRenderer;

            // Preparing, attaching the surface and starting all happen here, so playback begins as
            // soon as the renderers exist.
            player.get().prepare(new TrackRenderer[]{videoRenderer, audioRenderer, textRenderer});
            player.updateSurface();
            player.start();

        }

        /**
         * Reads the DRM securityLevel property and maps "L1" to 1, "L3" to 3 and any other value
         * to -1.
         */
        private static int getSecurityLevel(StreamingDrmSessionManager drmSessionManager)
        {
            String securityLevelProperty = drmSessionManager.getPropertyString("securityLevel");
            return securityLevelProperty.equals("L1") ? SECURITY_LEVEL_1
                    : securityLevelProperty.equals("L3") ? SECURITY_LEVEL_3
                    : UNKNOWN_VALUE;
        }

    }

    private AsyncRendererBuilder asyncBuilder;

    public DashRendererBuilder(BoxSession session,
            BoxFile file, PreviewStorage storage)
    {
        super(session, storage);
        mFile = file;
        drmCallback = DEFAULT_DRM_CALLBACK;
    }

    @Override
    public void buildRenderers(BoxPlayer player, Uri fileUri)
    {
        String url = fileUri.toString();
        // Passes this builder along so the async side can store its renderers in mRenderers.
        asyncBuilder = new AsyncRendererBuilder(mSession, url, drmCallback, player, this, mFile, mStorage);
        asyncBuilder.init();
    }

    public void cancel()
    {
        // The null check makes repeated cancel calls, or a cancel before buildRenderers, a no-op.
        if (asyncBuilder != null)
        {
            asyncBuilder.cancel();
            asyncBuilder = null;
        }
    }
}
