package com.pspdfkit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.box.androidsdk.preview.R;
import com.pspdfkit.PSPDFKit;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.exceptions.PdfFormatException;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.listeners.SimpleDocumentListener;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The viewer fragment opens a document from the arguments a caller gives it, the way the preview
 * starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfFragmentTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private Throwable loadError;

    @Test
    public void showsThePagesOfTheDocument() throws Exception {
        PdfFragment fragment = start(writePdf("three.pdf", 3, null), null);
        PdfDocument document = waitFor(documentOf(fragment));
        assertEquals(3, document.getPageCount());

        Bitmap first = waitFor(renderedPage(fragment, 0));
        assertTrue("page 1 shows its text", countDarkPixels(first) > 0);

        fragment.setPage(1, false);
        assertEquals(1, fragment.getPage());
        Bitmap second = waitFor(renderedPage(fragment, 1));
        assertTrue("page 2 shows its text", countDarkPixels(second) > 0);
        assertFalse("page 2 differs from page 1", first.sameAs(second));
    }

    @Test
    public void asksForThePasswordUntilTheRightOneIsEntered() throws Exception {
        PdfFragment fragment = start(writePdf("locked.pdf", 1, "secret"), null);
        final View root = fragment.getView();
        PSPDFPasswordView passwordView = waitFor(new Callable<PSPDFPasswordView>() {
            @Override
            public PSPDFPasswordView call() {
                return (PSPDFPasswordView) root.findViewById(R.id.pspdf__fragment_password_view);
            }
        });
        FloatingHintPasswordEditText field = passwordView.findViewById(R.id.pspdf__fragment_password);
        final int textColor = field.getCurrentTextColor();

        field.setText("wrong");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        final FloatingHintPasswordEditText shown = field;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown.getCurrentTextColor() != textColor ? true : null;
            }
        });
        assertNull(fragment.getDocument());

        field.setText("secret");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(1, waitFor(documentOf(fragment)).getPageCount());
        assertNull(root.findViewById(R.id.pspdf__fragment_password_view));
    }

    @Test
    public void reportsADamagedDocument() throws Exception {
        File damaged = folder.newFile("damaged.pdf");
        FileOutputStream out = new FileOutputStream(damaged);
        out.write("%PDF-1.7 this is not really a PDF".getBytes("US-ASCII"));
        out.close();
        final PdfFragment fragment = start(damaged, null);
        Throwable error = waitFor(new Callable<Throwable>() {
            @Override
            public Throwable call() {
                return loadError;
            }
        });
        assertTrue(error instanceof PdfFormatException);
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.pspdf__fragment_error_cross).getVisibility());
    }

    @Test
    public void addingAnAnnotationEndsAtTheLicence() throws Exception {
        PdfDocument document = waitFor(documentOf(start(writePdf("one.pdf", 1, null), null)));
        try {
            document.getAnnotationConfiguration().addAnnotation(new NoteAnnotation(0, new RectF(10, 40, 40, 10), "note", "Note"));
            fail("The licence allows no annotation editing.");
        } catch (PdfFormatException e) {
            assertEquals("Your license does not allow annotation editing.", e.getMessage());
        }
    }

    // Helpers.

    private File writePdf(String name, int pages, String userPassword) throws Exception {
        File file = new File(folder.getRoot(), name);
        try (PDDocument pdf = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                PDPage page = new PDPage();
                pdf.addPage(page);
                try (PDPageContentStream text = new PDPageContentStream(pdf, page)) {
                    text.beginText();
                    text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD), 60 + 30 * i);
                    text.newLineAtOffset(60, 600 - 150 * i);
                    text.showText("Page " + (i + 1));
                    text.endText();
                }
            }
            if (userPassword != null) {
                pdf.protect(new StandardProtectionPolicy("owner-" + userPassword, userPassword, new AccessPermission()));
            }
            pdf.save(file);
        }
        return file;
    }

    private PdfFragment start(File file, String password) {
        PSPDFKit.initialize(RuntimeEnvironment.getApplication());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle args = new Bundle();
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(file));
        args.putParcelableArrayList(PdfFragment.PARAM_SOURCES, uris);
        if (password != null) {
            ArrayList<String> passwords = new ArrayList<>();
            passwords.add(password);
            args.putStringArrayList(PdfFragment.PARAM_PASSWORDS, passwords);
        }
        args.putParcelable(PdfFragment.PARAM_CONFIGURATION, new PSPDFConfiguration.Builder("").build());
        PdfFragment fragment = new PdfFragment();
        fragment.setArguments(args);
        fragment.registerDocumentListener(new SimpleDocumentListener() {
            @Override
            public void onDocumentLoadFailed(@NonNull Throwable exception) {
                loadError = exception;
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static Callable<PdfDocument> documentOf(final PdfFragment fragment) {
        return new Callable<PdfDocument>() {
            @Override
            public PdfDocument call() {
                return fragment.getDocument();
            }
        };
    }

    /** The bitmap the page shows once it is rendered. */
    private static Callable<Bitmap> renderedPage(final PdfFragment fragment, final int pageIndex) {
        return new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                View root = fragment.getView();
                com.pspdfkit.framework.views.document.DocumentView documentView = findDocumentView(root);
                PageLayout page = documentView == null ? null : documentView.getPageLayoutForPage(pageIndex);
                if (page == null || !page.getPageView().bitmapRenderer.renderPending.get()) {
                    return null;
                }
                return page.getPageView().bitmapRenderer.lowResBitmap;
            }
        };
    }

    private static com.pspdfkit.framework.views.document.DocumentView findDocumentView(View view) {
        if (view instanceof com.pspdfkit.framework.views.document.DocumentView) {
            return (com.pspdfkit.framework.views.document.DocumentView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                com.pspdfkit.framework.views.document.DocumentView found = findDocumentView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until the value is there, for at most 20 seconds. */
    private static <T> T waitFor(Callable<T> value) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            T result = value.call();
            if (result != null) {
                return result;
            }
            Thread.sleep(20);
        }
        fail("Timed out");
        return null;
    }

    private static int countDarkPixels(Bitmap bitmap) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.alpha(pixel) > 0 && Color.red(pixel) < 100 && Color.green(pixel) < 100 && Color.blue(pixel) < 100) {
                    count++;
                }
            }
        }
        return count;
    }
}
