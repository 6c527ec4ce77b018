/*
 * Robolectric tests of the video and audio pages. Each test writes its media files, registers a
 * poster frame or a title with the metadata-retriever shadow, then makes the host and starts the
 * preview. The video test checks the poster, playback once a surface exists, and the play/pause
 * icon. The audio test checks the cover art, the playlist rows, and moving the pager from the list
 * and from the controller's previous and next buttons.
 */
package com.box.androidsdk.preview;

import static com.box.androidsdk.preview.PreviewHost.currentPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.box.androidsdk.preview.player.BoxMediaControllerView;
import com.box.androidsdk.preview.player.BoxMediaControls;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The video and audio pages started on a local folder; the media files hold a few bytes, as the
 * player decodes nothing and the platform's media reader is told what their tags and frames are.
 */
@RunWith(RobolectricTestRunner.class)
public class BoxPreviewMediaTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private PreviewHost host;

    @After
    public void tearDown() {
        // host is null if a test fails before creating it, because each test writes its files
        // before making the host.
        if (host != null) {
            host.close();
        }
    }

    @Test
    public void videoShowsPosterAndPlaysAndPausesFromTheControls() throws Exception {
        File clip = write("clip.mp4");
        // Registers a 64 x 36 frame at time 0 for this file path; the test then expects a poster
        // drawable.
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 0, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        // The host is made only after the file and the shadow data exist.
        host = new PreviewHost(temp.getRoot());
        BoxPreviewActivity activity = host.start(host.file("clip.mp4"), host.rootFolder());

        View page = currentPage(activity).getView();
        ImageView poster = (ImageView) page.findViewById(R.id.box_previewsdk_video_image);
        ImageButton play = (ImageButton) page.findViewById(R.id.box_previewsdk_load_video_btn);
        // Before playback, the poster image and the load button are both showing.
        assertTrue(poster.isShown() && play.isShown());
        assertNotNull(poster.getDrawable());

        // The window's renderer gives the TextureView its surface.
        TextureView texture = (TextureView) ((ViewGroup) page).getChildAt(0);
        // The surface is set, then the listener is called by hand with a 640 x 360 size, so the
        // page has a surface before play is pressed.
        SurfaceTexture surface = new SurfaceTexture(0);
        texture.setSurfaceTexture(surface);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 640, 360);
        play.performClick();
        PreviewHost.settle(activity);

        BoxMediaControllerView controller = (BoxMediaControllerView) page.findViewById(R.id.box_previewsdk_media_controller);
        BoxMediaControls player = controller.getPlayer();
        // Playing hides the poster, and the controller's button swaps to the pause icon.
        assertFalse(poster.isShown());
        assertTrue(player.isPlaying());
        assertEquals(2000, player.getDuration());
        // The same button toggles, so it is checked against both the pause and the play icon.
        ImageButton pause = (ImageButton) controller.findViewById(R.id.box_previewsdk_play);
        assertIcon(android.R.drawable.ic_media_pause, pause);

        // A second press pauses playback, and the icon returns to play.
        pause.performClick();
        PreviewHost.settle(activity);

        assertFalse(player.isPlaying());
        assertIcon(android.R.drawable.ic_media_play, pause);
    }

    @Test
    public void audioTrackListShowsBothTracksAndMovesThePager() throws Exception {
        // Only the first track gets a title; the playlist is expected to show the second one under
        // its file name.
        File first = write("first.mp3");
        write("second.mp3");
        // This metadata is keyed by the file's Uri string, whereas the video frame was keyed by
        // the plain path.
        ShadowMediaMetadataRetriever.addMetadata(Uri.fromFile(first).toString(),
                MediaMetadataRetriever.METADATA_KEY_TITLE, "First song");
        host = new PreviewHost(temp.getRoot());
        BoxPreviewActivity activity = host.start(host.file("first.mp3"), host.rootFolder());
        BoxPreviewViewPager pager = (BoxPreviewViewPager) activity.findViewById(R.id.box_view_pager);
        BoxMediaControllerView controller = (BoxMediaControllerView) activity.findViewById(R.id.box_previewsdk_media_controller);
        // The audio page shows the default cover art, and playback is already running without a
        // tap.
        assertTrue(currentPage(activity).getView().findViewById(R.id.box_previewsdk_default_cover_art).isShown());
        assertTrue(controller.isShown() && controller.isEnabled());
        assertTrue(controller.getPlayer().isPlaying());

        // The playlist opens from the menu with two rows, first.mp3's title in row 0.
        shadowOf(activity).clickMenuItem(R.id.box_previewsdk_menu_playlist);
        PreviewHost.settle(activity);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        assertEquals(2, list.getChildCount());
        assertEquals("First song", rowTitle(list, 0));
        assertEquals("second.mp3", rowTitle(list, 1));

        // Tapping row 1 moves the pager to index 1 and closes the list, so the list view is no
        // longer found.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        PreviewHost.settle(activity);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(activity.findViewById(android.R.id.list) == null);

        // The controller's previous and next buttons move the pager one page back and one page
        // forward.
        controller.findViewById(R.id.box_previewsdk_prev).performClick();
        PreviewHost.settle(activity);
        assertEquals(0, pager.getCurrentItem());
        controller.findViewById(R.id.box_previewsdk_next).performClick();
        PreviewHost.settle(activity);
        assertEquals(1, pager.getCurrentItem());
    }

    /**
     * Every media file is 32000 zero bytes under the temporary root. The returned File supplies
     * the path or Uri that the shadow data is keyed by.
     */
    private File write(String name) throws IOException {
        File file = new File(temp.getRoot(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[32000]);
        out.close();
        return file;
    }

    /**
     * Reads the title text of a playlist row; positions index the list's current child views.
     */
    private static String rowTitle(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.title_text_view)).getText().toString();
    }

    /**
     * Compares constant states, because two drawables loaded from the same resource are distinct
     * objects but share that state.
     */
    private static void assertIcon(int drawable, ImageButton button) {
        assertEquals(button.getContext().getDrawable(drawable).getConstantState(), button.getDrawable().getConstantState());
    }
}
