package com.pspdfkit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.pspdfkit.document.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

/** Helpers shared by the viewer tests: tiny PDFs written by the test, and waiting on the main looper. */
public final class TestPdfs {

    /**
     * Only static helpers; no instances.
     */
    private TestPdfs() {
    }

    /** Writes a PDF of empty pages into the folder. */
    public static File write(File folder, String name, int pages) throws Exception {
        File file = new File(folder, name);
        try (PDDocument pdf = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                // PDFBox's no-argument page is US Letter.
                pdf.addPage(new PDPage());
            }
            pdf.save(file);
        }
        return file;
    }

    /** Opens the file the way a caller of the viewer does. */
    public static PdfDocument open(File file) throws Exception {
        // Initialised on every open, so any test can call this first.
        PSPDFKit.initialize(RuntimeEnvironment.getApplication());
        return PSPDFKit.openDocument(RuntimeEnvironment.getApplication(), Uri.fromFile(file), null);
    }

    /** Runs the main looper until the value is there, for at most 20 seconds. */
    public static <T> T waitFor(Callable<T> value) throws Exception {
        // The 20 seconds are measured on the wall clock, not the looper's clock.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // 20 ms of looper time runs what is posted, then a real 20 ms sleep lets background
            // threads post results.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            T result = value.call();
            if (result != null) {
                return result;
            }
            Thread.sleep(20);
        }
        // fail throws, so the return below is never reached.
        fail("Timed out");
        return null;
    }
}
