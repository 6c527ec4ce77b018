package com.pspdfkit.document.sharing;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.processor.PdfProcessor;
import com.pspdfkit.document.processor.PdfProcessor.ProcessingProgress;
import com.pspdfkit.document.processor.ProcessorConfiguration;
import com.pspdfkit.framework.AnnotationUtils;
import com.pspdfkit.framework.AssetResolver;

import java.io.File;

import rx.Observable;
import rx.functions.Func1;

/**
 * Exports a document into the shared file directory and remembers the content URI of the result
 * for the sharing intent.
 */
public class SharedDocumentProcessor {
    @NonNull
    private final Context context;
    @NonNull
    private final File sharedFileDirectory;
    @Nullable
    private Uri fileUri;

    /**
     * Processor instance that has reference to specific context and
     * shareable file directory.
     */
    public SharedDocumentProcessor(@NonNull final Context context) {
        this(context, DocumentSharingProvider.getSharedFileDirectory(context));
    }

    /**
     * Processor instance that has reference to specific context and
     * shareable file directory.
     */
    public SharedDocumentProcessor(@NonNull final Context context, @NonNull final File sharedFileDirectory) {
        this.context = context;
        this.sharedFileDirectory = sharedFileDirectory;
    }

    /**
     * Runs the processor for the given parameters and returns the status of the processor.
     * The exported file is made available through the {@link DocumentSharingProvider}.
     *
     * @param document document to export
     * @param processorConfiguration configuration which will be used for the new document.
     * @param fileName file name that should be used for the document, in case it is empty
     *   the title of the document will be used.
     * @return an observable for the processing progress
     */
    @NonNull
    public Observable<ProcessingProgress> exportDocument(
            @NonNull final PdfDocument document,
            @Nullable final ProcessorConfiguration processorConfiguration,
            @Nullable String fileName) {

        // Use the document title if no file name is given.
        if (TextUtils.isEmpty(fileName)) {
            // The extension is always appended and the name is sanitized after that, so the
            // sanitizer sees the full name. For example, "Report" becomes "Report.pdf".
            fileName = AnnotationUtils.getDocumentTitle(context, document) + ".pdf";
        } else {
            fileName += ".pdf";
        }
        fileName = AssetResolver.sanitizeFileName(fileName);

        // Creates the directory if it is missing; the result is not checked.
        sharedFileDirectory.mkdirs();
        File destinationFile = new File(sharedFileDirectory, fileName);

        // The destination needs to be cleared before writing to.
        destinationFile.delete();

        // Set before processing starts, so getFileUri returns this URI even while the export is
        // still running. Each call replaces it.
        fileUri = DocumentSharingProvider.getUriForFile(context, destinationFile);

        final Observable<ProcessingProgress> processingObservable;
        if (processorConfiguration != null) {
            processingObservable = PdfProcessor.processDocument(processorConfiguration, destinationFile);
        } else {
            // A plain save has no page-by-page progress. Any item is reported as finished, with
            // both values set to the page count: a 12-page document gives (12, 12).
            processingObservable = document.saveToAsync(destinationFile.getAbsolutePath()).toObservable()
                    .map(new Func1<Object, ProcessingProgress>() {
                        @Override
                        public ProcessingProgress call(final Object o) {
                            return new ProcessingProgress(document.getPageCount(), document.getPageCount());
                        }
                    });
        }
        return processingObservable;
    }

    /**
     * @return the {@link Uri} to which the processor exported the file.
     */
    @Nullable
    public Uri getFileUri() {
        return fileUri;
    }
}
