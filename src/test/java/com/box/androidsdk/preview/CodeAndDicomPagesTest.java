/*
 * Checks what the preview shows for a source file and for DICOM images when it is started on a
 * temporary folder that holds them. PreviewHost turns the folder into the account root, starts the
 * activity from an intent and waits for the screen to settle. setUp writes every fixture file
 * before the host is built. Each test starts its own activity, and tearDown closes it. The DICOM
 * fixture is built byte by byte by dicom, with one solid grey frame per value, so a frame change
 * can be checked by a single centre pixel.
 */
package com.box.androidsdk.preview;

import static com.box.androidsdk.preview.PreviewHost.currentPage;
import static com.box.androidsdk.preview.PreviewHost.pageText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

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
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Code and DICOM pages, started on a folder the way a calling app starts the preview.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CodeAndDicomPagesTest {

    /**
     * Written to Hello.java and compared whole, trailing newline included, with the text the code
     * page shows.
     */
    private static final String CODE = "class Hello {\n    int x = 1;\n}\n";

    /**
     * A fresh folder for each test; its root becomes the account root the host is given.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private PreviewHost host;

    @Before
    public void setUp() throws IOException {
        // Native graphics set up their JNI references on the thread that first decodes an image;
        // that must be this one, not a request's pool thread.
        File probe = temp.newFile("probe.bin");
        // A 1 by 1 PNG is enough, because only the decode on this thread matters, and the file is
        // removed at once.
        writeImage(probe, 1, 1);
        BitmapFactory.decodeFile(probe.getPath());
        probe.delete();

        write("Hello.java", CODE.getBytes("UTF-8"));
        write("notes.txt", "notes".getBytes("UTF-8"));
        // Two frames of 64 by 48 pixels, grey 60 and then grey 200.
        write("scan.dcm", dicom(64, 48, 60, 200));
        // Carries the marker letters but no 128-byte preamble and no elements, so there is no
        // pixel data to read.
        write("broken.dcm", new byte[]{'D', 'I', 'C', 'M', 0, 1, 2, 3});
        host = new PreviewHost(temp.getRoot());
    }

    @After
    public void tearDown() {
        // Pauses, stops and destroys each activity the host started, so none outlives its test
        // folder.
        host.close();
    }

    @Test
    public void codeFileShowsItsText() throws Exception {
        BoxPreviewActivity activity = host.start(host.file("Hello.java"), host.rootFolder());

        assertEquals(CODE, pageText(activity, R.id.preview_code));
        // pageText gives null when the view is not shown, so this holds only while no error is on
        // the page.
        assertNull(pageText(activity, R.id.error_message));
    }

    @Test
    public void dicomFileShowsItsFramesThroughTheMenu() throws Exception {
        BoxPreviewActivity activity = host.start(host.file("scan.dcm"), host.rootFolder());
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.box_previewsdk_toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.box_previewsdk_menu_dicom_stack));

        // The image view of the page the pager currently shows.
        ImageView image = (ImageView) currentPage(activity).getView().findViewById(R.id.preview_dicom_image);
        assertTrue(image.isShown());
        // The preview image is asked for at 1024 pixels on its larger side.
        assertEquals(1024, shownImage(image).getWidth());
        // The 64 by 48 frame is scaled by 16 to reach 1024 on its larger side, which gives 768
        // rows; (512, 384) is then the centre, inside the solid grey.
        assertEquals(768, shownImage(image).getHeight());
        // The first frame's grey 60 lands unchanged in all three channels.
        assertEquals(Color.rgb(60, 60, 60), shownImage(image).getPixel(512, 384));

        shadowOf(activity).clickMenuItem(R.id.box_previewsdk_menu_dicom_worklist);
        // The worklist shows the file name and the 1-based number of the frame shown.
        assertEquals("scan.dcm\nImage 1", pageText(activity, R.id.preview_dicom_worklist));

        shadowOf(activity).clickMenuItem(R.id.box_previewsdk_menu_dicom_stack);
        // The screen is let to settle so the new frame is drawn before it is read.
        PreviewHost.settle(activity);
        assertEquals("scan.dcm\nImage 2", pageText(activity, R.id.preview_dicom_worklist));
        // Grey 200 is the second frame's value, so the image changed along with the label.
        assertEquals(Color.rgb(200, 200, 200), shownImage(image).getPixel(512, 384));

        // Past the last frame the stack comes back to its first.
        shadowOf(activity).clickMenuItem(R.id.box_previewsdk_menu_dicom_stack);
        PreviewHost.settle(activity);
        assertEquals("scan.dcm\nImage 1", pageText(activity, R.id.preview_dicom_worklist));
        assertEquals(Color.rgb(60, 60, 60), shownImage(image).getPixel(512, 384));

        shadowOf(activity).clickMenuItem(R.id.box_previewsdk_menu_dicom_brightness);
        // Only the presence of some filter is checked, not how it changes the pixels.
        assertNotNull(image.getColorFilter());
    }

    @Test
    public void dicomFileWhoseContentCannotBeReadShowsUnavailable() throws Exception {
        BoxPreviewActivity activity = host.start(host.file("broken.dcm"), host.rootFolder());

        // The expected text is read from the activity's resources rather than written out, so it
        // matches any locale.
        assertEquals(activity.getString(R.string.preview_unavailable), pageText(activity, R.id.error_message));
    }

    private void write(String name, byte[] bytes) throws IOException {
        // The file goes straight into the temp root, the folder the host is pointed at in setUp.
        OutputStream out = new FileOutputStream(new File(temp.getRoot(), name));
        out.write(bytes);
        out.close();
    }

    /**
     * A DICOM Part 10 file, explicit VR little endian, 8-bit MONOCHROME2, one frame of each grey
     * given.
     */
    private static byte[] dicom(int columns, int rows, int... greys) {
        // The 256 bytes cover the 128-byte preamble, the 4-byte DICM marker and 114 bytes of
        // elements: 28 for the transfer syntax, 20 for the photometric value, 10 for the frame
        // count, 40 for the four unsigned shorts and 12 for the pixel data header. The rest holds
        // columns × rows bytes per frame.
        ByteBuffer out = ByteBuffer.allocate(256 + columns * rows * greys.length).order(ByteOrder.LITTLE_ENDIAN);
        // A new buffer is zero-filled, so skipping the first 128 bytes leaves the preamble as
        // zeros.
        out.position(128);
        out.put("DICM".getBytes(StandardCharsets.US_ASCII));
        // Transfer syntax element (0002,0010) with VR UI and a 2-byte length; the closing zero
        // byte makes the value's length even, at 20.
        out.putShort((short) 0x0002).putShort((short) 0x0010).put("UI".getBytes(StandardCharsets.US_ASCII))
                .putShort((short) 20).put("1.2.840.10008.1.2.1\0".getBytes(StandardCharsets.US_ASCII));
        // Photometric interpretation (0028,0004); the trailing space pads the value to the even
        // length 12.
        out.putShort((short) 0x0028).putShort((short) 0x0004).put("CS".getBytes(StandardCharsets.US_ASCII))
                .putShort((short) 12).put("MONOCHROME2 ".getBytes(StandardCharsets.US_ASCII));
        // Number of frames (0028,0008) as a decimal string plus a space; the declared length is 2,
        // so this holds only for fewer than 10 greys.
        out.putShort((short) 0x0028).putShort((short) 0x0008).put("IS".getBytes(StandardCharsets.US_ASCII))
                .putShort((short) 2).put((greys.length + " ").getBytes(StandardCharsets.US_ASCII));
        // Samples per pixel 1, rows, columns and bits allocated 8, each an unsigned short of
        // length 2 in group 0028.
        int[][] shorts = {{0x0002, 1}, {0x0010, rows}, {0x0011, columns}, {0x0100, 8}};
        for (int[] element : shorts) {
            out.putShort((short) 0x0028).putShort((short) element[0]).put("US".getBytes(StandardCharsets.US_ASCII))
                    .putShort((short) 2).putShort((short) element[1]);
        }
        // Pixel data (7FE0,0010): with VR OB the 2-byte field is reserved as zero and a 4-byte
        // length follows, here columns × rows × frames, which is 64 × 48 × 2 = 6144 for scan.dcm.
        out.putShort((short) 0x7FE0).putShort((short) 0x0010).put("OB".getBytes(StandardCharsets.US_ASCII))
                .putShort((short) 0).putInt(columns * rows * greys.length);
        // Frames follow one after another, every pixel of a frame set to that frame's grey.
        for (int grey : greys) {
            for (int i = 0; i < columns * rows; i++) {
                out.put((byte) grey);
            }
        }
        // Keeps only the bytes written and drops the unused tail of the 256-byte allowance.
        return Arrays.copyOf(out.array(), out.position());
    }

    private static Bitmap shownImage(ImageView image) {
        // The drawable must be a BitmapDrawable, or the cast throws.
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** A file whose content is an image. */
    private static void writeImage(File file, int width, int height) throws IOException {
        OutputStream out = new FileOutputStream(file);
        // An empty, fully transparent bitmap compressed losslessly; all that matters is that it
        // can be decoded.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
