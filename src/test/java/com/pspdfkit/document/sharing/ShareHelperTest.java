/*
 * Checks that sharing through the sharing helper still delivers a file when the licence allows no
 * document processing. The test registers the sharing content provider under its authority, then
 * writes and opens a three-page PDF. It asks for one page with annotations deleted. The Receiver
 * stores the Uri passed to onDocumentPrepared, and waitFor runs the main looper until that Uri
 * appears. PDFBox then reads the shared file and finds all three pages, so the options were not
 * applied.
 */
package com.pspdfkit.document.sharing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.pspdfkit.TestPdfs;
import com.pspdfkit.datastructures.Range;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.processor.ProcessorConfiguration;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** Receives the Uri of the exported document. */
    private static final class Receiver extends DocumentSharingController {
        Uri prepared;

        Receiver(Context context) {
            super(context);
        }

        @Override
        protected void onDocumentPrepared(@NonNull Uri uri) {
            prepared = uri;
        }
    }

    @Test
    public void sharesTheWholeDocumentWithoutProcessing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ProviderInfo info = new ProviderInfo();
        // The provider is first entered in the shadow package manager and then created by
        // Robolectric under the same authority, so Uris with that authority reach a
        // DocumentSharingProvider instance.
        info.authority = DocumentSharingProvider.getDocumentProviderAuthority(context);
        info.name = DocumentSharingProvider.class.getName();
        info.packageName = context.getPackageName();
        shadowOf(context.getPackageManager()).addOrUpdateProvider(info);
        Robolectric.setupContentProvider(DocumentSharingProvider.class, info.authority);

        PdfDocument document = TestPdfs.open(TestPdfs.write(folder.getRoot(), "three.pdf", 3));
        // Asks for page 2 only, without annotations: the licence has no document processing.
        SharingOptions options = new SharingOptions(ProcessorConfiguration.ProcessorOptionsBuilder.DELETE,
                Collections.singletonList(new Range(1, 1)), "shared");
        final Receiver receiver = new Receiver(context);
        ShareHelper.shareDocument(receiver, document, options);

        Uri uri = TestPdfs.waitFor(new Callable<Uri>() {
            @Override
            public Uri call() {
                return receiver.prepared;
            }
        });
        // The exported name is the title given in SharingOptions plus the .pdf extension. The same
        // name locates the file inside the provider's shared directory.
        assertEquals("shared.pdf", uri.getLastPathSegment());
        File shared = new File(DocumentSharingProvider.getSharedFileDirectory(context), uri.getLastPathSegment());
        try (PDDocument pdf = Loader.loadPDF(shared)) {
            assertEquals(3, pdf.getNumberOfPages());
        }
    }
}
