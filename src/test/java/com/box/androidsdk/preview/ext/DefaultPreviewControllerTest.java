/*
 * Checks the controller's thumbnail downloads against a temporary folder that stands for the
 * account. An image's thumbnail must be scaled to the requested size and cached, and a PDF's
 * thumbnail must be its first page rendered. Each test writes its file into the folder, gets the
 * file's info through the controller's preview API, and decodes the returned stream.
 */
package com.box.androidsdk.preview.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.box.androidsdk.content.BoxConfig;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxSession;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DefaultPreviewControllerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void pointTheAccountAtTheTempFolder() {
        // Points the account at this test's folder; the property is cleared afterwards so no later
        // test sees a deleted folder.
        System.setProperty(BoxConfig.ROOT_PROPERTY, folder.getRoot().getAbsolutePath());
    }

    @After
    public void clearTheAccount() {
        System.clearProperty(BoxConfig.ROOT_PROPERTY);
    }

    @Test
    public void downloadThumbnailCachesTheScaledImageOnce() throws Exception {
        File photo = folder.newFile("photo.jpg");
        // 1000 by 500, so scaling the larger side to 256 gives 256 by 128.
        Bitmap bitmap = Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        BoxSession session = new BoxSession(RuntimeEnvironment.getApplication(), "user1");
        DefaultPreviewController controller = new DefaultPreviewController(session);
        // The info comes from the account by the id that BoxConfig derives from the local file.
        BoxFile file = controller.getApiPreview().getInfoRequest(BoxConfig.getId(photo)).send();

        InputStream first = controller.downloadThumbnail(file, 256);
        assertNotNull(first);
        Bitmap thumbnail = BitmapFactory.decodeStream(first);
        first.close();
        // The larger side must equal the requested size exactly.
        assertEquals(256, Math.max(thumbnail.getWidth(), thumbnail.getHeight()));

        // The account's file is gone: only the cache can answer the second call.
        assertTrue(photo.delete());
        InputStream second = controller.downloadThumbnail(file, 256);
        assertNotNull(second);
        // The cached copy keeps the same scale: the width, the larger side, is still 256.
        assertEquals(256, BitmapFactory.decodeStream(second).getWidth());
        second.close();
    }

    @Test
    public void downloadThumbnailOfAPdfIsItsFirstPageRendered() throws Exception {
        File report = new File(folder.getRoot(), "report.pdf");
        try (PDDocument pdf = new PDDocument()) {
            // java.awt.Color feeds PDFBox here; the Android Color further down is written out in
            // full to tell the two apart.
            for (Color color : new Color[]{Color.RED, Color.GREEN, Color.BLUE}) {
                // Three letter-size pages of 612 by 792 points, each filled with one colour, so
                // the thumbnail's colour shows which page was drawn.
                PDPage page = new PDPage(PDRectangle.LETTER);
                pdf.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(pdf, page)) {
                    content.setNonStrokingColor(color);
                    content.addRect(0, 0, PDRectangle.LETTER.getWidth(), PDRectangle.LETTER.getHeight());
                    content.fill();
                }
            }
            pdf.save(report);
        }
        DefaultPreviewController controller = new DefaultPreviewController(new BoxSession(RuntimeEnvironment.getApplication(), "user1"));
        BoxFile file = controller.getApiPreview().getInfoRequest(BoxConfig.getId(report)).send();

        InputStream in = controller.downloadThumbnail(file, 1024);
        Bitmap page = BitmapFactory.decodeStream(in);
        in.close();
        // A letter page, 1024 pixels high, red all over.
        assertEquals(791, page.getWidth());
        assertEquals(1024, page.getHeight());
        // The centre pixel is red, the first page's colour, rather than green or blue.
        assertEquals(android.graphics.Color.RED, page.getPixel(395, 512));
    }
}
