/*
 * Runs the preview activity under Robolectric with real image decoding against a temporary folder
 * holding two generated photos, a GIF, a few video header bytes and a text file. Each test starts
 * the activity on one file with the folder as its context through PreviewHost, then acts on the
 * pager, toolbar or grid and calls PreviewHost.settle before reading views, pager position and
 * toolbar title. Helpers check a zoomable image page, write files into the folder and simulate a
 * tap through the root view.
 */
package com.box.androidsdk.preview;

import static com.box.androidsdk.preview.PreviewHost.currentPage;
import static com.box.androidsdk.preview.PreviewHost.pageText;
import static com.box.androidsdk.preview.PreviewHost.swipeLeft;
import static com.box.androidsdk.preview.PreviewHost.title;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;

import com.box.androidsdk.preview.fragments.BoxPreviewFragment;
import com.box.androidsdk.preview.fragments.BoxPreviewGridFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Image, GIF and gallery pages, started on a folder with a JPEG, a PNG, an animated GIF, a video
 * and a text file. Images are decoded for real (native graphics), so a damaged one fails as on a
 * device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoxPreviewImagesTest {

    /** A 1x1 GIF of two frames, black then white, looping. */
    private static final byte[] ANIMATED_GIF = {
            'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0,
            0, 0, 0, (byte) 0xff, (byte) 0xff, (byte) 0xff,
            0x21, (byte) 0xff, 0x0b, 'N', 'E', 'T', 'S', 'C', 'A', 'P', 'E', '2', '.', '0', 3, 1, 0, 0, 0,
            0x21, (byte) 0xf9, 4, 0, 10, 0, 0, 0, 0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0,
            0x21, (byte) 0xf9, 4, 0, 10, 0, 0, 0, 0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x4c, 1, 0,
            0x3b};

    /** An 8x8 grey JPEG whose header reads but whose scan has no quantization table to decode with. */
    private static final byte[] JPEG_WITHOUT_QUANTIZATION_TABLE = {
            (byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xc0, 0, 11, 8, 0, 8, 0, 8, 1, 1, 0x11, 0,
            (byte) 0xff, (byte) 0xda, 0, 8, 1, 1, 0, 0, 63, 0, 0, 0, 0, 0, (byte) 0xff, (byte) 0xd9};

    /**
     * JUnit makes a fresh folder before each test and deletes it afterwards, so a file a test
     * adds, such as broken.jpg, never shows up in another test's folder.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Made in setUp and closed in tearDown, so each test gets its own host.
     */
    private PreviewHost host;

    @Before
    public void setUp() throws IOException {
        // Both photos are compressed from real bitmaps, so the native decoder can read them, and
        // their different colours keep the two pages apart.
        writeImage("a.jpg", Bitmap.CompressFormat.JPEG, 0xFF3366CC);
        writeImage("b.png", Bitmap.CompressFormat.PNG, 0xFFCC6633);
        write("c.gif", ANIMATED_GIF);
        // Only a few header bytes; the grid test counts a tile for it but checks thumbnails only
        // for the first three tiles.
        write("d.mp4", new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p'});
        write("notes.txt", "notes".getBytes("UTF-8"));
        host = new PreviewHost(temp.getRoot());
    }

    @After
    public void tearDown() {
        // Closed after every test, whether it passed or failed, so the next setUp starts with a
        // new host.
        host.close();
    }

    @Test
    public void photoPageShowsTheImageWithZoomAndSwipeShowsTheOtherPhoto() throws Exception {
        // The test expects a.jpg at pager index 0 and b.png at index 1, so a swipe to the left
        // moves to the next file.
        BoxPreviewActivity activity = host.start(host.file("a.jpg"), host.rootFolder());
        BoxPreviewViewPager pager = (BoxPreviewViewPager) activity.findViewById(R.id.box_view_pager);

        assertEquals("a.jpg", title(activity).toString());
        assertShowsImageWithZoom(activity);

        swipeLeft(pager);
        PreviewHost.settle(activity);

        assertEquals(1, pager.getCurrentItem());
        assertEquals("b.png", title(activity).toString());
        assertShowsImageWithZoom(activity);
    }

    @Test
    public void gifPageLoadsTheCachedGifIntoTheWebView() throws Exception {
        BoxPreviewActivity activity = host.start(host.file("c.gif"), host.rootFolder());

        WebView webView = (WebView) currentPage(activity).getView().findViewById(R.id.preview_gif);
        assertTrue(webView.isShown());
        // The Robolectric shadow records the data last given to loadDataWithBaseURL, so the page's
        // HTML can be read without rendering it.
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        String prefix = "<img onerror=\"onError()\" src=\"file:///";
        assertTrue(html, html.contains(prefix + activity.getCacheDir().getAbsolutePath()));
        int start = html.indexOf(prefix) + prefix.length();
        String cached = html.substring(start, html.indexOf('"', start));
        // A byte-for-byte match shows that the page loads an unchanged copy of the GIF from the
        // cache.
        assertArrayEquals(ANIMATED_GIF, Files.readAllBytes(new File(cached).toPath()));
    }

    @Test
    public void gridShowsATilePerImageAndVideoAndATapMovesThePagerThere() throws Exception {
        BoxPreviewActivity activity = host.start(host.file("a.jpg"), host.rootFolder());
        BoxPreviewViewPager pager = (BoxPreviewViewPager) activity.findViewById(R.id.box_view_pager);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.box_previewsdk_toolbar);

        // Runs the grid menu item as if the user had chosen it; the call returns true only when
        // some handler takes the item.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.box_previewsdk_menu_grid, 0));
        PreviewHost.settle(activity);

        GridView grid = (GridView) activity.findViewById(R.id.image_gridview);
        // Four tiles are expected: the jpg, png, gif and mp4, and none for notes.txt.
        assertEquals(4, grid.getChildCount());
        for (int i = 0; i < 3; i++) {
            // Each tile is a ViewGroup whose first child is the thumbnail; the cast needs a
            // BitmapDrawable there, so a tile without a decoded thumbnail fails the test.
            ImageView thumbnail = (ImageView) ((ViewGroup) grid.getChildAt(i)).getChildAt(0);
            assertNotNull("thumbnail of tile " + i, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
        }

        // Tile 2 is c.gif, so the tap must move the pager to index 2 and close the grid.
        tap(grid.getChildAt(2));
        PreviewHost.settle(activity);

        assertEquals(2, pager.getCurrentItem());
        assertEquals("c.gif", title(activity).toString());
        // The grid fragment is looked up by its class name as tag, and both it and its GridView
        // must be gone.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(BoxPreviewGridFragment.class.getName()));
        assertNull(activity.findViewById(R.id.image_gridview));
    }

    @Test
    public void damagedImageShowsThePageErrorMessage() throws Exception {
        // Text bytes under a .jpg name; they are written before the start so the folder lists the
        // file, and the decode then fails.
        write("broken.jpg", "not an image".getBytes("UTF-8"));
        BoxPreviewActivity activity = host.start(host.file("broken.jpg"), host.rootFolder());

        assertEquals(activity.getString(R.string.preview_unavailable), pageText(activity, R.id.error_message));
        // A hidden or a gone image view both pass; only a visible one fails.
        assertTrue(currentPage(activity).getView().findViewById(R.id.preview_image).getVisibility() != View.VISIBLE);
    }

    @Test
    public void cachedPreviewThatDoesNotDecodeShowsTheErrorView() throws Exception {
        BoxPreviewActivity activity = host.start(host.file("a.jpg"), host.rootFolder());
        BoxPreviewViewPager pager = (BoxPreviewViewPager) activity.findViewById(R.id.box_view_pager);
        BoxPreviewFragment photo = currentPage(activity);
        // The cache is overwritten only after the first load has shown the photo, so only the
        // reload reads the bytes that cannot be decoded.
        File cached = photo.getPreviewController().getStorage().getCachedPreviewFile(photo.getBoxFile(), null);
        Files.write(cached.toPath(), JPEG_WITHOUT_QUANTIZATION_TABLE);

        // Two pages away the photo's page is dropped, so coming back loads it again from the cache.
        pager.setCurrentItem(2);
        PreviewHost.settle(activity);
        pager.setCurrentItem(0);
        PreviewHost.settle(activity);

        View page = currentPage(activity).getView();
        assertTrue(page.findViewById(R.id.error_message).isShown());
        assertTrue(page.findViewById(R.id.preview_image).getVisibility() != View.VISIBLE);
    }

    /** The page shows a decoded image, zoomable by PhotoView. */
    private static void assertShowsImageWithZoom(BoxPreviewActivity activity) {
        ImageView image = (ImageView) currentPage(activity).getView().findViewById(R.id.preview_image);
        assertTrue(image.isShown());
        // Fails with a cast error unless the page shows a bitmap drawable.
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        // The zoom attacher draws the image through a matrix and takes the image's touches.
        assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
    }

    private void writeImage(String name, Bitmap.CompressFormat format, int color) throws IOException {
        // An opaque ARGB colour such as 0xFF3366CC fills all 640x480 pixels; for PNG, which is
        // lossless, the quality of 90 is ignored.
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Try-with-resources closes the stream, so the whole file is on disk before the host reads
        // it.
        try (OutputStream out = new FileOutputStream(new File(temp.getRoot(), name))) {
            bitmap.compress(format, 90, out);
        }
    }

    private void write(String name, byte[] bytes) throws IOException {
        try (OutputStream out = new FileOutputStream(new File(temp.getRoot(), name))) {
            out.write(bytes);
        }
    }

    /** A finger touching the middle of the view and lifting. */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Centre of the view in window coordinates: at (0, 100) with a size of 200x80 the tap
        // lands at (100, 140).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // Sending the event to the root view lets the hierarchy route it to whatever view lies
        // under the point, as with a real touch.
        View screen = view.getRootView();
        long down = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Lifting 50 ms after the touch is well inside the long-press timeout, so the view treats
        // it as a click.
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
