/*
 * Builds PDF fixtures with PDFBox and looks into a started preview to find the PDF fragment, a
 * page's bitmap and how dark that bitmap is. write puts the file on disk before a test starts the
 * preview. documentPage and pdfFragment then reach the shown page through PreviewHost.currentPage.
 * renderedPage locates the document view with find, and waitFor pumps the main looper until such a
 * lookup returns something.
 */
package com.box.androidsdk.preview;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.box.androidsdk.preview.fragments.BoxPreviewDocumentFragment;
import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.PdfFragment;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * PDFs for the document preview tests, made with PDFBox, and ways to see what the document page
 * of a started preview shows.
 */
final class PdfFiles {

    private PdfFiles() {
    }

    /**
     * Writes a PDF with one page per text, the text large on its page, and with outline an entry
     * "Chapter n" for each page.
     */
    static File write(File folder, String name, String[] pageTexts, boolean outline, String password) throws Exception {
        File file = new File(folder, name);
        try (PDDocument pdf = new PDDocument()) {
            // Entries are built for every page but are attached to the catalog only when outline
            // is true.
            PDDocumentOutline entries = new PDDocumentOutline();
            for (int i = 0; i < pageTexts.length; i++) {
                PDPage page = new PDPage();
                pdf.addPage(page);
                try (PDPageContentStream text = new PDPageContentStream(pdf, page)) {
                    text.beginText();
                    text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD), 40);
                    // Each page's text starts 200 points lower than the one before it: 650, 450,
                    // 250 and 50 for the first four, so a fifth would start below the page's
                    // bottom edge.
                    text.newLineAtOffset(50, 650 - 200 * i);
                    text.showText(pageTexts[i]);
                    text.endText();
                }
                // A fit destination on the page, so choosing an entry shows its page whole.
                PDPageFitDestination destination = new PDPageFitDestination();
                destination.setPage(page);
                PDOutlineItem entry = new PDOutlineItem();
                entry.setTitle("Chapter " + (i + 1));
                entry.setDestination(destination);
                entries.addLast(entry);
            }
            if (outline) {
                pdf.getDocumentCatalog().setDocumentOutline(entries);
            }
            if (password != null) {
                // The given password is the user password that opens the file; the owner password
                // is the same text with an "owner-" prefix, and the default AccessPermission
                // allows every action.
                pdf.protect(new StandardProtectionPolicy("owner-" + password, password, new AccessPermission()));
            }
            pdf.save(file);
        }
        return file;
    }

    static BoxPreviewDocumentFragment documentPage(BoxPreviewActivity activity) {
        // Throws ClassCastException when the shown page is not a document page.
        return (BoxPreviewDocumentFragment) PreviewHost.currentPage(activity);
    }

    static PdfFragment pdfFragment(BoxPreviewActivity activity) {
        return documentPage(activity).getPdfFragment();
    }

    /** The page's rendered bitmap, or null while it is not rendered. */
    static Bitmap renderedPage(PdfFragment fragment, int pageIndex) {
        // A null view, as before the fragment has one, makes find return null too.
        DocumentView documentView = find(fragment.getView(), DocumentView.class);
        PageLayout page = documentView == null ? null : documentView.getPageLayoutForPage(pageIndex);
        // A bitmap is given back only when a layout exists for the index and its renderer's
        // renderPending flag reads true; otherwise the result is null.
        if (page == null || !page.getPageView().bitmapRenderer.renderPending.get()) {
            return null;
        }
        return page.getPageView().bitmapRenderer.lowResBitmap;
    }

    static <T extends View> T find(View view, Class<T> type) {
        // The view itself is checked first, then its children depth first in child order, so the
        // first match in that order wins.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static int darkPixels(Bitmap bitmap) {
        int count = 0;
        // Only every second row and column is sampled, a quarter of the pixels: a 612 by 792
        // bitmap gives 306 × 396 = 121176 samples.
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                int pixel = bitmap.getPixel(x, y);
                // Fully transparent pixels never count; a pixel counts only when red, green and
                // blue are each below 100, so black text counts and a white page does not.
                if (Color.alpha(pixel) > 0 && Color.red(pixel) < 100 && Color.green(pixel) < 100 && Color.blue(pixel) < 100) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Runs the main looper until the value is there, for at most 20 seconds. */
    static <T> T waitFor(Callable<T> value) throws Exception {
        // The 20 seconds are real time, measured on the system clock.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Runs the main-thread tasks due within the next 20 ms of looper time before each
            // check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T result = value.call();
            // Null and Boolean.FALSE both mean not yet, so a Callable<Boolean> can serve as a
            // condition; any other value, Boolean.TRUE included, is returned.
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            // The real sleep gives other threads time to post their results.
            Thread.sleep(20);
        }
        fail("Timed out");
        // Never reached, because fail throws; it lets the method compile.
        return null;
    }
}
