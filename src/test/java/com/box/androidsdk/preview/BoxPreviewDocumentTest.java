/*
 * Robolectric tests of PDF previews. PdfFiles writes test PDFs into a temporary folder, and the
 * host starts the activity on each one. The tests check rendered pages and the page overlay, the
 * password prompt's reaction to wrong and right passwords, the unavailable message for a damaged
 * or non-PDF file, and the licence error raised when an annotation is added. Results that arrive
 * later are polled with waitFor, and settle runs before UI checks.
 */
package com.box.androidsdk.preview;

import static com.box.androidsdk.preview.PdfFiles.darkPixels;
import static com.box.androidsdk.preview.PdfFiles.pdfFragment;
import static com.box.androidsdk.preview.PdfFiles.renderedPage;
import static com.box.androidsdk.preview.PdfFiles.waitFor;
import static com.box.androidsdk.preview.PreviewHost.pageText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.exceptions.PdfFormatException;
import com.pspdfkit.ui.FloatingHintPasswordEditText;
import com.pspdfkit.ui.PdfFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * Documents previewed the way a calling app starts the preview: the PDF of the file is shown by
 * the viewer in the document page.
 */
@RunWith(RobolectricTestRunner.class)
public class BoxPreviewDocumentTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private PreviewHost host;

    @Before
    public void setUp() {
        host = new PreviewHost(temp.getRoot());
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void pdfShowsItsPagesAndThePageCount() throws Exception {
        // Three pages with one word each. The null last argument leaves the file unlocked; the
        // locked test passes its password in that position.
        PdfFiles.write(temp.getRoot(), "three.pdf", new String[]{"First", "Second", "Third"}, false, null);
        BoxPreviewActivity activity = host.start(host.file("three.pdf"), host.rootFolder());
        final PdfFragment fragment = pdfFragment(activity);

        // waitFor retries until page 0 has a bitmap, and dark pixels prove text was drawn rather
        // than a blank page.
        Bitmap first = waitFor(rendered(fragment, 0));
        assertTrue("page 1 shows its text", darkPixels(first) > 0);
        // The overlay counts from 1 while page indexes count from 0, so index 0 reads 1 / 3.
        assertEquals("1 / 3", overlay(activity));

        fragment.setPage(1);
        PreviewHost.settle(activity);
        assertEquals(1, fragment.getPage());
        assertEquals("2 / 3", overlay(activity));
        Bitmap second = waitFor(rendered(fragment, 1));
        assertTrue("page 2 shows its text", darkPixels(second) > 0);
        // Pages with different text must not render to identical bitmaps.
        assertFalse(first.sameAs(second));
    }

    @Test
    public void lockedPdfOpensWithTheRightPassword() throws Exception {
        PdfFiles.write(temp.getRoot(), "locked.pdf", new String[]{"Locked"}, false, "secret");
        BoxPreviewActivity activity = host.start(host.file("locked.pdf"), null);
        final PdfFragment fragment = pdfFragment(activity);
        // The password field belongs to the viewer fragment's own view, not to the activity
        // layout.
        final FloatingHintPasswordEditText field = (FloatingHintPasswordEditText) fragment.getView().findViewById(R.id.pspdf__fragment_password);
        assertTrue("the password is asked for", field.isShown());
        assertEquals(View.GONE, PdfFiles.documentPage(activity).getView().findViewById(R.id.box_previewsdk_progress_bar).getVisibility());

        // The colour before any attempt is the baseline that a rejected password must change.
        final int textColor = field.getCurrentTextColor();
        field.setText("wrong");
        // Leaving the field is no submit.
        field.clearFocus();
        PreviewHost.settle(activity);
        // An unchanged colour after losing focus shows that no password check ran.
        assertEquals(textColor, field.getCurrentTextColor());
        // The IME Done action submits the wrong password, and the test waits for the text colour
        // to change away from the baseline.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return field.getCurrentTextColor() != textColor;
            }
        });

        field.setText("secret");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The fragment's document is absent until the right password opens it; waitFor hands back
        // the document once the callable returns one.
        PdfDocument document = waitFor(new Callable<PdfDocument>() {
            @Override
            public PdfDocument call() {
                return fragment.getDocument();
            }
        });
        PreviewHost.settle(activity);
        assertEquals(1, document.getPageCount());
        // A one-page file reads 1 / 1 in the overlay.
        assertEquals("1 / 1", overlay(activity));
    }

    @Test
    public void damagedPdfIsUnavailable() throws Exception {
        FileOutputStream out = new FileOutputStream(new File(temp.getRoot(), "damaged.pdf"));
        // The file is named .pdf and begins with a PDF header line, yet no document can be opened
        // from it.
        out.write("%PDF-1.7 this is not really a PDF".getBytes("US-ASCII"));
        out.close();
        BoxPreviewActivity activity = host.start(host.file("damaged.pdf"), null);

        // A PDF that fails to open ends at the same unavailable message as a file type with no
        // preview.
        assertEquals(activity.getString(R.string.preview_unavailable), pageText(activity, R.id.error_message));
    }

    @Test
    public void documentWithoutPdfIsUnavailable() throws Exception {
        // A .docx whose bytes hold no PDF for the viewer to show.
        FileOutputStream out = new FileOutputStream(new File(temp.getRoot(), "notes.docx"));
        out.write("PK not a PDF".getBytes("US-ASCII"));
        out.close();
        BoxPreviewActivity activity = host.start(host.file("notes.docx"), null);

        assertEquals(activity.getString(R.string.preview_unavailable), pageText(activity, R.id.error_message));
    }

    @Test
    public void addingAnAnnotationEndsAtTheLicence() throws Exception {
        PdfFiles.write(temp.getRoot(), "one.pdf", new String[]{"One"}, false, null);
        BoxPreviewActivity activity = host.start(host.file("one.pdf"), null);
        PdfDocument document = pdfFragment(activity).getDocument();
        try {
            // A note on page 0. The rect is in PDF space, where y grows upward, so top 40 lies
            // above bottom 10.
            document.getAnnotationConfiguration().addAnnotation(new NoteAnnotation(0, new RectF(10, 40, 40, 10), "note", "Note"));
            // Reaching this line means the add succeeded, which the licence must not allow.
            fail("The licence allows no annotation editing.");
        } catch (PdfFormatException e) {
            assertEquals("Your license does not allow annotation editing.", e.getMessage());
        }
    }

    /**
     * Wraps renderedPage in a Callable so waitFor can retry it until the page has been drawn.
     */
    private static Callable<Bitmap> rendered(final PdfFragment fragment, final int pageIndex) {
        return new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                return renderedPage(fragment, pageIndex);
            }
        };
    }

    /**
     * Reads the page-number overlay, for example 2 / 3.
     */
    private static String overlay(BoxPreviewActivity activity) {
        return ((TextView) activity.findViewById(R.id.pspdf__activity_page_overlay)).getText().toString();
    }
}
