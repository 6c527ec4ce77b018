package com.box.androidsdk.preview;

import static com.box.androidsdk.preview.PreviewHost.currentPage;
import static com.box.androidsdk.preview.PreviewHost.pageText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.box.androidsdk.preview.fragments.BoxPreviewDicomFragment;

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

/**
 * Code and DICOM pages, started on a folder the way a calling app starts the preview.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CodeAndDicomPagesTest {

    private static final String CODE = "class Hello {\n    int x = 1;\n}\n";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private PreviewHost host;

    @Before
    public void setUp() throws IOException {
        // Native graphics set up their JNI references on the thread that first decodes an image;
        // that must be this one, not a request's pool thread.
        File probe = temp.newFile("probe.bin");
        writeImage(probe, 1, 1);
        BitmapFactory.decodeFile(probe.getPath());
        probe.delete();

        write("Hello.java", CODE.getBytes("UTF-8"));
        write("notes.txt", "notes".getBytes("UTF-8"));
        writeImage(new File(temp.getRoot(), "scan.dcm"), 40, 30);
        write("broken.dcm", new byte[]{'D', 'I', 'C', 'M', 0, 1, 2, 3});
        host = new PreviewHost(temp.getRoot());
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void codeFileShowsItsText() throws Exception {
        BoxPreviewActivity activity = host.start(host.file("Hello.java"), host.rootFolder());

        assertEquals(CODE, pageText(activity, R.id.preview_code));
        assertNull(pageText(activity, R.id.error_message));
    }

    @Test
    public void dicomFileShowsItsPreviewImageAndWorklist() throws Exception {
        BoxPreviewActivity activity = host.start(host.file("scan.dcm"), host.rootFolder());
        BoxPreviewDicomFragment page = (BoxPreviewDicomFragment) currentPage(activity);

        ImageView image = (ImageView) page.getView().findViewById(R.id.preview_dicom_image);
        assertTrue(image.isShown());
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The preview image is asked for at 1024 pixels on its larger side.
        assertEquals(1024, shown.getWidth());
        assertEquals(768, shown.getHeight());

        page.toggleWorklist();
        assertEquals("scan.dcm\nImage 1", pageText(activity, R.id.preview_dicom_worklist));

        // The menu's calls: a brighter image, then the stack's next image is fetched and shown.
        page.changeBrightness();
        assertNotNull(image.getColorFilter());
        page.changeStack();
        PreviewHost.settle(activity);
        assertEquals("scan.dcm\nImage 2", pageText(activity, R.id.preview_dicom_worklist));
        assertNotNull(image.getColorFilter());
    }

    @Test
    public void dicomFileWhoseContentCannotBeReadShowsUnavailable() throws Exception {
        BoxPreviewActivity activity = host.start(host.file("broken.dcm"), host.rootFolder());

        assertEquals(activity.getString(R.string.preview_unavailable), pageText(activity, R.id.error_message));
    }

    private void write(String name, byte[] bytes) throws IOException {
        OutputStream out = new FileOutputStream(new File(temp.getRoot(), name));
        out.write(bytes);
        out.close();
    }

    /** A file whose content is an image: what the preview service renders a DICOM file into. */
    private static void writeImage(File file, int width, int height) throws IOException {
        OutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
